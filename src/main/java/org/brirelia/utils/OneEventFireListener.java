package org.brirelia.utils;

/**
 * Callback interface with two no-argument, no-result notifications, and implementers must handle
 * both.
 */
public interface OneEventFireListener {

    public void onEventFire();

    public void onEventSearch();
}
