package com.miriro.orixoWormhole.utils;

import com.badlogic.gdx.InputAdapter;

/**
 * Placed before the stage: touches of any pointer but the first are consumed here, so only the
 * first finger reaches the game.
 */
public class DisableMultiTouchProcessor extends InputAdapter {
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return pointer > 0;
    }
}
