/*
 * Callback a fragment calls on its host activity once registration returns an auth response.
 */
package org.brirelia.activities.login;

import org.brirelia.auth.AuthResponse;

public interface OnAuthSuccess {

    void onAuthSuccess(AuthResponse response);
}
