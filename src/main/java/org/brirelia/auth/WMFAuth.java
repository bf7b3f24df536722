/*
 * Models a social-network login request and turns it into a JSON body for the IRequest contract.
 * The constructor fills all five serialized fields and derives the secret from the other
 * identifiers. build() then emits the fields under their snake_case keys.
 */
package org.brirelia.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.core.EncryptUtils;
import org.brirelia.hotels.IRequest;

public class WMFAuth implements IRequest {

    @Expose(serialize = true)
    @SerializedName("social_id")
    private String socialId;

    @Expose(serialize = true)
    @SerializedName("social_network_id")
    private int socialNetId;

    @Expose(serialize = true)
    @SerializedName("app_name")
    private String appName;

    @Expose(serialize = true)
    @SerializedName("device_type")
    private int deviceType;

    @Expose(serialize = true)
    @SerializedName("secret")
    private String secret;


    public WMFAuth(String socialId, int socialNetId, String appName, int deviceType) {
        // secret is set first, as the MD5 of a fixed prefix followed by socialId and socialNetId
        // as text; for socialId "42" and socialNetId 3 the hashed input is the prefix plus "423".
        this.secret = EncryptUtils.md5("brirelia" + socialId + socialNetId);
        this.appName = appName;
        this.deviceType = deviceType;
        this.socialId = socialId;
        this.socialNetId = socialNetId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSocialid() {
        return socialId;
    }

    /**
     * Changing the id through this setter, or through setSocialNetId, leaves secret unchanged, so
     * it stays derived from the constructor's values.
     */
    public void setSocialid(String socialid) {
        this.socialId = socialid;
    }

    public int getSocialNetId() {
        return socialNetId;
    }

    public void setSocialNetId(int socialNetId) {
        this.socialNetId = socialNetId;
    }

    @Override
    public JSONObject build() {

        JSONObject resultBlogJson = null;
        // Only fields carrying @Expose are written, so the five annotated fields appear under
        // their @SerializedName keys and nothing else of this object does.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String dataJSON = gson.toJson(this);
        // Gson's string is reparsed into an org.json object; if parsing throws, the stack trace is
        // printed and build() returns null.
        try {
            resultBlogJson = new JSONObject(dataJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBlogJson;
    }
}
