package org.brirelia.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of proxies by name. BaseApplication registers them at start; a name
 * registered twice keeps the last proxy.
 */
public class Model {

    private static final Model INSTANCE = new Model();

    private final Map<String, Proxy> proxies = new ConcurrentHashMap<>();

    private Model() {
    }

    public static Model instance() {
        return INSTANCE;
    }

    public void registerProxy(Proxy proxy) {
        proxies.put(proxy.getName(), proxy);
    }

    /**
     * Null for a name nothing registered.
     */
    public Proxy getProxy(String name) {
        return proxies.get(name);
    }
}
