/*
 * Represents a promotion as parsed by Gson, with identity, type, descriptions, purchase periods,
 * routes and a priority, plus a local flag for whether its image is available. It builds image
 * URLs from the promotions base URL, its resource path, a market and a language. Its natural order
 * puts promotions of type CRAZY first and ranks the rest by ascending priority.
 */
package pl.norletro.mobile.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import pl.norletro.mobile.rest.ServiceConst;

public class Promotion implements Comparable<Promotion>, Serializable {

    /**
     * Type value that compareTo ranks ahead of every other type.
     */
    private static final String CRAZY_PROMO_TYPE = "CRAZY";

    @SerializedName("resourcePath")
    private String resourcePath;
    @SerializedName("promotionId")
    private Long promotionId;
    @SerializedName("type")
    private String type;
    @SerializedName("availableFromMainBooker")
    private boolean availableFromMainBooker;
    @SerializedName("basicDescription")
    private PromotionBasicDescription promotionBasicDescription;
    @SerializedName("purchasePeriod")
    private ArrayList<PromotionPurchasePeriod> promotionPurchasePeriod;
    @SerializedName("routeDescription")
    private ArrayList<PromotionRoute> promotionRoutes;
    @SerializedName("priority")
    private Integer priority;

    /**
     * Has no JSON mapping; starts true and changes only through setImageAvailable.
     */
    private boolean isImageAvailable = true;

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public boolean isImageAvailable() {
        return isImageAvailable;
    }

    public void setImageAvailable(boolean imageAvailable) {
        isImageAvailable = imageAvailable;
    }

    /**
     * Unboxes priority, so it must have been set, from JSON or a setter, before this is called.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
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

    /**
     * Joins the base URL, resource path, market and language, putting slashes only after the path
     * and between the parts, then appends the phone image file name. With path "p", market "m" and
     * language "l", the result ends in "p/m/l/app-phone.jpg".
     */
    public String getPhotoUrl(String market, String language) {
        return ServiceConst.PROMOTIONS_URL + getResourcePath() + "/" + market + "/" + language + "/app-phone.jpg";
    }

    /**
     * Same layout as getPhotoUrl but ends in the advert image file name.
     */
    public String getAdPhoto(String market,String language) {
        return ServiceConst.PROMOTIONS_URL + getResourcePath() + "/" + market + "/" + language + "/app-advert.jpg";
    }

    /**
     * Two CRAZY promotions compare equal, and a CRAZY one comes before any other. Otherwise
     * Integer order on priority decides, so priority 1 sorts before 5, and both priorities must be
     * non-null on that branch. The type is checked with CRAZY_PROMO_TYPE.equals, so a null type
     * counts as non-CRAZY.
     */
    @Override
    public int compareTo(@NonNull Promotion promotion) {
        if (CRAZY_PROMO_TYPE.equals(type) && CRAZY_PROMO_TYPE.equals(promotion.type)) {
            return 0;
        } else if (CRAZY_PROMO_TYPE.equals(type)) {
            return -1;
        } else if (CRAZY_PROMO_TYPE.equals(promotion.type)) {
            return 1;
        } else {
            return priority.compareTo(promotion.priority);
        }
    }
}
