package org.brirelia.auth;

/**
 * The server's answer to a sign-in or sign-up: the token for USER-AUTH and the user's id.
 */
public class AuthResponse {

    private String token;
    private String id;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AuthResponse{id=" + id + "}";
    }
}
