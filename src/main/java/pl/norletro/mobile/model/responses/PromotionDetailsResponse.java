/*
 * Gson-mapped wrapper holding the single promotion object read from the JSON "promotion" key,
 * exposed through a plain getter and setter.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import pl.norletro.mobile.model.PromotionDetails;

public class PromotionDetailsResponse {

	@SerializedName("promotion")
	private PromotionDetails promotionDetails;

	public PromotionDetails getPromotionDetails() {
		return promotionDetails;
	}

	public void setPromotionDetails(PromotionDetails promotionDetails) {
		this.promotionDetails = promotionDetails;
	}
}
