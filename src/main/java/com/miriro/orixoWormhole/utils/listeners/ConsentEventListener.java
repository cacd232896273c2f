/*
 * Callback type passed to showPlatformConsentDialog; it declares no hooks.
 */
package com.miriro.orixoWormhole.utils.listeners;

public abstract class ConsentEventListener {

}
