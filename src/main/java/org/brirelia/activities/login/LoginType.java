/*
 * Social login providers, each mapped to a fixed integer key. Switch statements compare getKey()
 * against the Const values, which are compile-time constants usable as case labels.
 */
package org.brirelia.activities.login;

public enum LoginType {
    FACEBOOK(Const.FACEBOOK),
    TWITTER(Const.TWITTER),
    GPLUS(Const.GPLUS),
    VK(Const.VK),
    NONE(Const.NONE);

    private int key;

    LoginType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public final class Const {

        public static final int FACEBOOK = 1;

        public static final int VK = 2;

        public static final int GPLUS = 3;

        public static final int TWITTER = 4;

        public static final int NONE = 0;
    }
}
