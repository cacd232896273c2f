/*
 * Three progress states of a level, from unsolved to completely solved.
 */
package com.miriro.orixoWormhole.enums;

public enum LevelState
{
    UNSOLVED,
    PARTIALLY_SOLVED,
    COMPLETELY_SOLVED,
}
