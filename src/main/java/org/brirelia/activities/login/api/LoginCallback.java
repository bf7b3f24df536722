package org.brirelia.activities.login.api;

import org.brirelia.activities.login.LoginType;

/**
 * The end of a social network's sign-in: stores what the network told of the user, then tells the
 * callback interface which network it was, or that it failed.
 */
public abstract class LoginCallback<T> {

    public interface CallbackInterface {
        void onComplete(LoginType loginType);

        void onError();
    }

    private CallbackInterface callbackInterface;

    public abstract void saveLoginPreference(T user);

    public CallbackInterface getCallbackInterface() {
        return callbackInterface;
    }

    public void setCallbackInterface(CallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }
}
