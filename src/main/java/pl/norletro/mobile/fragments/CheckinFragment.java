/*
 * Configures the template web-view base class for check-in: onCreate sets the title, the type
 * string 'checkin' and the menu icon, which getTitle and getType then expose.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.BaseLotTemplateWebViewFragment;

public class CheckinFragment extends BaseLotTemplateWebViewFragment {

    private Activity activity = null;
    private String title = null;
    private String type = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        fragmentTitle = R.string.fragment_checkin__title;

        // Read from the activity in onCreate, so getTitle and getType return null before onCreate
        // has run.
        title = activity.getString(R.string.fragment_checkin__title);
        type = "checkin";
        resourceId = R.drawable.ic_menu_checkin;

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
