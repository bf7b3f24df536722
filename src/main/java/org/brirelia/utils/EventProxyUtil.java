/*
 * Gets the proxy registered under EventProxy.NAME from the shared Model and casts it to
 * EventProxy.
 */
package org.brirelia.utils;

import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;

public class EventProxyUtil {

    /**
     * The proxy BaseApplication registers under EventProxy.NAME.
     */
    public static EventProxy getEventProxy() {
        return (EventProxy) Model.instance().getProxy(EventProxy.NAME);
    }
}
