/*
 * Sale window of a promotion as two Date values filled by Gson. The getters return the stored Date
 * objects themselves.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Dates between which the promotion's tickets are sold.
 */
public class PromotionPurchasePeriod implements Serializable {
    /**
     * Null when the reply omits "from"; likewise for to.
     */
    @SerializedName("from") private Date from;
    @SerializedName("to") private Date to;

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }
}
