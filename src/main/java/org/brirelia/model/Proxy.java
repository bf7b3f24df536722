package org.brirelia.model;

/**
 * A named holder of one kind of app data, registered on {@link Model} and looked up there by its
 * name.
 */
public abstract class Proxy {

    private final String name;

    public Proxy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
