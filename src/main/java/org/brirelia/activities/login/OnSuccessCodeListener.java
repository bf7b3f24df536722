/*
 * Notified when the code step succeeds; the login activity then loads the user profile.
 */
package org.brirelia.activities.login;

public interface OnSuccessCodeListener {
    void onSuccessCode();
}
