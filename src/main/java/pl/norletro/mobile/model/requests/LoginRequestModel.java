/*
 * Login body that Gson writes under the keys userName, password, client and serviceName. It has
 * setters and no getters, so it is filled field by field and then serialized, and any field left
 * unset stays null.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

public class LoginRequestModel {
    @SerializedName("userName") private String userName;
    @SerializedName("password") private String password;
    @SerializedName("client") private String client;
    @SerializedName("serviceName") private String serviceName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
