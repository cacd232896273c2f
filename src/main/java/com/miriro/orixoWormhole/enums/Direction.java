/*
 * Five constants naming four directions plus NONE for no direction.
 */
package com.miriro.orixoWormhole.enums;

public enum Direction
{
    UP,
    LEFT,
    DOWN,
    RIGHT,
    NONE,
}
