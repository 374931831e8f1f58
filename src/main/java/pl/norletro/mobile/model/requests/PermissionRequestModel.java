/*
 * Consent entry that Gson writes under the keys type and serviceName. The one-argument constructor
 * leaves serviceName null, so that consent is bound to no service, while the two-argument one
 * binds it to the named service.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A consent by type (PERSONALDATA, REGULATIONS), optionally bound to one service.
 */
public class PermissionRequestModel {
    @SerializedName("type") private String type;
    @SerializedName("serviceName") private String serviceName;

    public PermissionRequestModel(String type) {
        this.type = type;
    }

    public PermissionRequestModel(String type, String serviceName) {
        this.type = type;
        this.serviceName = serviceName;
    }

    public String getType() {
        return type;
    }
}
