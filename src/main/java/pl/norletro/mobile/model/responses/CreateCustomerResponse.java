/*
 * Reply carrying the new customer's id; getCustomerId is null when the reply omits it.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

public class CreateCustomerResponse {
    @SerializedName("customerId") private Long customerId;

    public Long getCustomerId() {
        return customerId;
    }
}
