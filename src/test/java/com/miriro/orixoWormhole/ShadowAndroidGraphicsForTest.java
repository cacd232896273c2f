package com.miriro.orixoWormhole;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: Robolectric never acquires javax.* classes, so EGLContext.getEGL() resolves to the
 * un-instrumented EGLImpl on the plain class path and dies in its native static init.
 * Treat the (non-existent) device as GLES 2.0 capable instead of probing EGL.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphicsForTest {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
