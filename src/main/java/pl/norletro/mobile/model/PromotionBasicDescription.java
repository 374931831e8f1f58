/*
 * Read-only title, subtitle and summary text of a promotion, filled by Gson and Serializable so it
 * can be passed in a Bundle.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromotionBasicDescription implements Serializable {
    @SerializedName("title") private String title;
    @SerializedName("subtitle") private String subtitle;
    @SerializedName("summary") private String summary;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }
}
