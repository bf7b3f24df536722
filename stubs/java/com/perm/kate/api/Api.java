// Stand-in for the Kate VK API's Api (not on Maven Central; VK sign-in stand-in): wall posts are kept in memory
// per wall owner, and need a token as the real VK does.
package com.perm.kate.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {
    /** Texts posted so far, per wall owner id. */
    public static final Map<Long, List<String>> walls = new HashMap<>();
    private final String accessToken;

    public Api(String accessToken, String apiId) {
        this.accessToken = accessToken;
    }

    /** Returns the new post's id (its number on that wall). */
    public long createWallPost(long ownerId, String text, Collection<String> attachments, String export,
                               boolean friendsOnly, boolean fromGroup, boolean signed, String lat, String lon,
                               String captchaKey, String captchaSid) throws IOException {
        if (accessToken == null || accessToken.isEmpty()) throw new IOException("User authorization failed: no access_token passed.");
        synchronized (walls) {
            List<String> wall = walls.get(ownerId);
            if (wall == null) walls.put(ownerId, wall = new ArrayList<>());
            wall.add(text);
            return wall.size();
        }
    }
}
