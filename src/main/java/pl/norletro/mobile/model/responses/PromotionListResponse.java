/*
 * Gson reads the reply's "promotions" array into this list; the getter returns the list itself, or
 * null when the key is absent.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import pl.norletro.mobile.model.Promotion;

public class PromotionListResponse {
    @SerializedName("promotions") private ArrayList<Promotion> promotions;

    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }
}
