/*
 * Stores a line segment as two vectors copied from the arguments, so later changes to the caller's
 * vectors leave it unchanged.
 */
package com.miriro.orixoWormhole.components;

import com.badlogic.gdx.math.Vector2;

public class Segment2D {
    public final Vector2 startPoint;
    public final Vector2 endPoint;

    public Segment2D(Vector2 start, Vector2 end) {
        startPoint = new Vector2();
        endPoint = new Vector2();

        startPoint.set(start);
        endPoint.set(end);
    }
}
