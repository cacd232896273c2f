/*
 * Holds a single idle color for wormholes, which either constructor sets and getIdle returns.
 */
package com.miriro.orixoWormhole.components;

import com.badlogic.gdx.graphics.Color;

public class WormholeColorScheme {
    private Color idle;

    public WormholeColorScheme(Color idle, Color nodeSelected, Color nodeIncorrectlySelected) {
        this.idle = idle;
    }

    public WormholeColorScheme(Color idle) {
        this.idle = idle;
    }

    public Color getIdle() {
        return idle;
    }
}
