/*
 * Sets up a baggage page on a template web-view base fragment: onCreate fills in the title string,
 * the type "baggage" and a menu icon, and the base class reads the first two through getTitle and
 * getType.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.BaseLotTemplateWebViewFragment;

public class LuggageFragment extends BaseLotTemplateWebViewFragment {
    private Activity activity = null;
    private String title = null;
    private String type = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        fragmentTitle = R.string.fragment_luggage__title;
        title = activity.getString(R.string.fragment_luggage__title);
        // getType returns this fixed value.
        type = "baggage";
        resourceId = R.drawable.ic_menu_baggage;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }
}
