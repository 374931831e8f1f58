/*
 * Write-only request built with setters and turned into JSON by Gson. It carries the customer id,
 * login, password, a list of service names and permissions. Every field is boxed or a list, so
 * anything not set stays null and, with Gson's default settings, is left out.
 */
package pl.norletro.mobile.model.requests;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Turns the anonymous customer customerId into a profile with the given login and password.
 */
public class CreateProfileRequestModel {
    @SerializedName("customerId") private Long customerId;
    @SerializedName("userName") private String userName;
    @SerializedName("password") private String password;
    /**
     * Sent as a JSON array even for one service; the list is stored as given, not copied.
     */
    @SerializedName("serviceName") private ArrayList<String> serviceName;
    /**
     * Same permission type as the customer records, under the singular "permission" key.
     */
    @SerializedName("permission") private ArrayList<PermissionRequestModel> permission;

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServiceName(ArrayList<String> serviceName) {
        this.serviceName = serviceName;
    }

    public void setPermission(ArrayList<PermissionRequestModel> permission) {
        this.permission = permission;
    }
}
