package org.brirelia.utils;

import com.google.gson.Gson;

/**
 * The one Gson the app reads server replies with.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
