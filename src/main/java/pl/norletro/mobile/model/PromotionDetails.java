/*
 * Holds the full detail of one promotion as parsed by Gson: resource path, id, type, descriptions,
 * purchase periods and routes, plus code visibility and conditions. Its two displayAll methods
 * read the routes inside the conditions, not the routeDescription list. They answer whether a
 * wildcard route exists, where a null departure stands for any departure and a null destination
 * for any destination.
 */
package pl.norletro.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionDetails {

    @SerializedName("resourcePath")
    private String resourcePath;
    /**
     * An int here, where Promotion keeps the id as a Long; a missing key leaves 0.
     */
    @SerializedName("promotionId")
    private int promotionId;
    @SerializedName("type")
    private String type;
    @SerializedName("availableFromMainBooker")
    private boolean availableFromMainBooker;
    @SerializedName("codeVisibility")
    private boolean codeVisibility;
    @SerializedName("basicDescription")
    private PromotionBasicDescription promotionBasicDescription;
    @SerializedName("purchasePeriod")
    private ArrayList<PromotionPurchasePeriod> promotionPurchasePeriod;
    /**
     * Separate from the routes in promotionConditions; neither displayAll method reads this list.
     */
    @SerializedName("routeDescription")
    private ArrayList<PromotionRoute> promotionRoutes;
    @SerializedName("conditions")
    private PromotionConditions promotionConditions;
    @SerializedName("fullDescription")
    private PromotionFullDescription promotionFullDescription;

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public PromotionFullDescription getPromotionFullDescription() {
        return promotionFullDescription;
    }

    public PromotionConditions getPromotionConditions() {
        return promotionConditions;
    }

    public void setPromotionConditions(PromotionConditions promotionConditions) {
        this.promotionConditions = promotionConditions;
    }

    public void setPromotionFullDescription(PromotionFullDescription promotionFullDescription) {
        this.promotionFullDescription = promotionFullDescription;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAvailableFromMainBooker() {
        return availableFromMainBooker;
    }

    public void setAvailableFromMainBooker(boolean availableFromMainBooker) {
        this.availableFromMainBooker = availableFromMainBooker;
    }

    public PromotionBasicDescription getPromotionBasicDescription() {
        return promotionBasicDescription;
    }

    public void setPromotionBasicDescription(PromotionBasicDescription promotionBasicDescription) {
        this.promotionBasicDescription = promotionBasicDescription;
    }

    public ArrayList<PromotionPurchasePeriod> getPromotionPurchasePeriod() {
        return promotionPurchasePeriod;
    }

    public void setPromotionPurchasePeriod(ArrayList<PromotionPurchasePeriod> promotionPurchasePeriod) {
        this.promotionPurchasePeriod = promotionPurchasePeriod;
    }

    public ArrayList<PromotionRoute> getPromotionRoutes() {
        return promotionRoutes;
    }

    public void setPromotionRoutes(ArrayList<PromotionRoute> promotionRoutes) {
        this.promotionRoutes = promotionRoutes;
    }

    public boolean getCodeVisibility() {
        return codeVisibility;
    }

    public void setCodeVisibility(boolean codeVisibility) {
        this.codeVisibility = codeVisibility;
    }

    /**
     * True when there are no conditions or no route list, or when some route has a null departure;
     * an empty route list gives false. Example: routes A to B and null to C give true, while A to
     * B alone gives false.
     */
    public boolean displayAll() {
        if(promotionConditions != null && promotionConditions.getPromotionRoutes() != null) {
            for (PromotionRoute pr : promotionConditions.getPromotionRoutes()) {
                if (pr.getDepartureAirport() == null)
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when there are no conditions or no route list; otherwise only when some route leaves
     * from the given airport with a null destination. The airport must be non-null once routes
     * exist, since equals is called on it. A route with both ends null does not count, as its
     * departure does not equal the argument.
     */
    public boolean displayAll(Airport departureAirport) {
        if(promotionConditions != null && promotionConditions.getPromotionRoutes() != null) {
            for (PromotionRoute pr : promotionConditions.getPromotionRoutes()) {
                if (departureAirport.equals(pr.getDepartureAirport()) && pr.getDestinationAirport() == null)
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }
}
