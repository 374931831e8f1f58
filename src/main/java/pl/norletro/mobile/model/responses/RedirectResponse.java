/*
 * Wrapper that Gson fills from the JSON "redirect" key, holding one redirect object behind a
 * getter and setter.
 */
package pl.norletro.mobile.model.responses;

import com.google.gson.annotations.SerializedName;

import pl.norletro.mobile.model.Redirect;

public class RedirectResponse {

    @SerializedName("redirect")
    private Redirect redirect;

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }
}
