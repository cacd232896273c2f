/*
 * Holds a pair of colors, one for the top and one for the bottom, which the getters return
 * unchanged.
 */
package com.miriro.orixoWormhole.components;

import com.badlogic.gdx.graphics.Color;

public class BackgroundColorScheme {
    private Color top;
    private Color bottom;

    public BackgroundColorScheme(Color t, Color b) {
        top = t;
        bottom = b;
    }

    public Color getTopColor() {
        return top;
    }

    public Color getBottomColor() {
        return bottom;
    }
}
