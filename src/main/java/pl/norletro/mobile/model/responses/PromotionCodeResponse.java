package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The promotion that a promotion code opens.
 */
public class PromotionCodeResponse {
    @SerializedName("promotionId") private Long promotionId;

    public Long getPromotionId() {
        return promotionId;
    }
}
