/*
 * Write-only request for changing a password: it has setters and no getters, so callers fill the
 * profile id, old password and new password and Gson writes them out. The new password goes under
 * the "password" key.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequestModel {
    /**
     * Boxed, so with Gson's default settings an unset id is left out of the JSON.
     */
    @SerializedName("profileId") private Long profileId;
    @SerializedName("oldPassword") private String oldPassword;
    @SerializedName("password") private String password;

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
