/*
 * Configures the shared template web-view fragment for onboard service content by giving it a
 * title, the "onboard" type key and a menu icon.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.BaseLotTemplateWebViewFragment;

public class OnboardFragment extends BaseLotTemplateWebViewFragment {

    private Activity activity = null;
    private String title = null;
    private String type = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        fragmentTitle = R.string.fragment_onboard__title;

        // The title is resolved in onCreate, so getTitle returns null before that.
        title = activity.getString(R.string.fragment_onboard__title);
        type = "onboard";
        resourceId = R.drawable.ic_menu_board_service;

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
