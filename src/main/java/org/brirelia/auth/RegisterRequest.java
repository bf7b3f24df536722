/*
 * Request body for e-mail sign-in and sign-up, filled through setters and turned into JSON by
 * build for the request classes that post an IRequest. Gson writes each field under its
 * SerializedName key, so the Java field names can change without changing the keys sent.
 */
package org.brirelia.auth;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.hotels.IRequest;

/**
 * Body of the e-mail sign-in and sign-up: the password goes as its md5, the names only on sign-up.
 */
public class RegisterRequest implements IRequest {

    /**
     * Value to pass to setDeviceType when the client is Android.
     */
    public static final int DEVICE_TYPE_ANDROID = 1;

    @SerializedName("secret")
    private String secret;
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public JSONObject build() {
        try {
            // A plain new Gson() leaves out null fields, so names not set on sign-in are absent
            // from the JSON rather than null; Gson's string is then parsed again into a
            // JSONObject.
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            // A failure to parse Gson's own output is raised as an unchecked exception instead of
            // being passed on as a checked one.
            throw new IllegalStateException(e);
        }
    }
}
