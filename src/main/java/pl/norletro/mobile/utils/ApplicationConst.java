/*
 * Holds app-wide constants sent with requests: the client and service names, and the permission
 * lists used when registering and when updating a profile.
 */
package pl.norletro.mobile.utils;

import java.util.ArrayList;

import pl.norletro.mobile.model.requests.PermissionRequestModel;

public class ApplicationConst {

    public static final int AD_RUNS_WITHOUT_CLICK = 10;
    public static final int AD_RUNS_WITH_CLICK = 5;
    public static final String CLIENT = "ANDROID";
    public static final String SERVICE_NAME = "PORTAL";
    /**
     * Double-brace initialization makes each list an anonymous ArrayList subclass; final only
     * fixes the reference, so any add or remove changes the list for every user.
     */
    public static final ArrayList<String> SERVICE_NAME_ARRAY = new ArrayList<String>(){
        {
            add(SERVICE_NAME);
        }
    };

    public static final ArrayList<PermissionRequestModel> REGISTER_PERMISSIONS =  new ArrayList<PermissionRequestModel>() {
        {
            add(new PermissionRequestModel("PERSONALDATA"));
            add(new PermissionRequestModel("REGULATIONS"));
        }
    };

    public static final ArrayList<PermissionRequestModel> UPDATE_PROFILE_PERMISSIONS =  new ArrayList<PermissionRequestModel>() {
        {
            add(new PermissionRequestModel("PERSONALDATA",SERVICE_NAME));
        }
    };
}
