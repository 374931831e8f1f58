package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an error reply; the code is compared as decimal text, for example "2047".
 */
public class ErrorDetails {
    @SerializedName("errorCode") private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}
