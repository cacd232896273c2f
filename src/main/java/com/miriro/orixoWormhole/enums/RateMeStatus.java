/*
 * Four answers to the rating prompt, each with a lowercase string in value.
 */
package com.miriro.orixoWormhole.enums;

public enum RateMeStatus
{
    NEVER("never"),
    LATER("later"),
    RATED("rated"),
    NONE("none");

    public String value;

    RateMeStatus(String value)
    {
        this.value = value;
    }
}
