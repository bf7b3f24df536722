package org.brirelia.activities.people;

import org.brirelia.model.Proxy;

/**
 * Registered under NAME for the people screens.
 */
public class UsersProxy extends Proxy {
    public static final String NAME = "users.proxy";

    public UsersProxy() {
        super(NAME);
    }
}
