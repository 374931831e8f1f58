/*
 * Carries the text parts of a promotion's full description as parsed by Gson: stay limits, fare,
 * change and return rules, child and infant discounts, remarks and a description. Every field is a
 * String, so stay lengths and discounts arrive as text and are neither parsed nor checked here.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

public class PromotionFullDescription {

    @SerializedName("minStay")
    private String minStay;
    @SerializedName("maxStay")
    private String maxStay;
    @SerializedName("fare")
    private String fare;
    @SerializedName("ticketChange")
    private String ticketChange;
    @SerializedName("ticketReturn")
    private String ticketReturn;
    /**
     * Filled from the JSON key "mdescription", not "description"; changing this annotation changes
     * which key fills the field.
     */
    @SerializedName("mdescription")
    private String description;
    @SerializedName("childrenDiscount")
    private String childrenDiscount;
    @SerializedName("infantDiscount")
    private String infantDiscount;
    @SerializedName("remarks")
    private String remarks;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returned exactly as received; a missing key leaves null.
     */
    public String getMinStay() {
        return minStay;
    }

    public void setMinStay(String minStay) {
        this.minStay = minStay;
    }

    public String getMaxStay() {
        return maxStay;
    }

    public void setMaxStay(String maxStay) {
        this.maxStay = maxStay;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTicketChange() {
        return ticketChange;
    }

    public void setTicketChange(String ticketChange) {
        this.ticketChange = ticketChange;
    }

    public String getTicketReturn() {
        return ticketReturn;
    }

    public void setTicketReturn(String ticketReturn) {
        this.ticketReturn = ticketReturn;
    }

    public String getInfantDiscount() {
        return infantDiscount;
    }

    public void setInfantDiscount(String infantDiscount) {
        this.infantDiscount = infantDiscount;
    }

    public String getChildrenDiscount() {
        return childrenDiscount;
    }

    public void setChildrenDiscount(String childrenDiscount) {
        this.childrenDiscount = childrenDiscount;
    }
}
