package org.brirelia.activities.profile.fragment.api;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the profile request; a null company id is left out.
 */
class ProfileRequest {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("company_id")
    private String companyId;

    ProfileRequest(String userId, String companyId) {
        this.userId = userId;
        this.companyId = companyId;
    }
}
