// Stand-in for the Kate VK API's Api (not on Maven Central; VK sign-in stand-in): wall posts are kept in memory
// per wall owner, and need a token as the real VK does; the profiles are those VK's sign-in page (the app's
// vkontakte.LoginActivity stand-in) has signed in.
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
    /** Profiles of the users signed in through the sign-in page, per user id. */
    public static final Map<Long, User> profiles = new HashMap<>();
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

    public ArrayList<User> getProfiles(Collection<Long> uids, Collection<String> domains, String fields, String nameCase,
                                       String captchaKey, String captchaSid) throws IOException {
        if (accessToken == null || accessToken.isEmpty()) throw new IOException("User authorization failed: no access_token passed.");
        ArrayList<User> result = new ArrayList<>();
        synchronized (profiles) {
            for (Long uid : uids) if (profiles.containsKey(uid)) result.add(profiles.get(uid));
        }
        return result;
    }
}
