package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Holds the camera that a screen shake would move.
 */
public class Shaker {
    private final OrthographicCamera camera;

    public Shaker(OrthographicCamera camera) {
        this.camera = camera;
    }
}
