/*
 * Supplies the title, type and link to the base web-view fragment for the SMS info page, with the
 * type fixed as "infosms".
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.BaseLotTemplateWebViewFragment;

public class SmsMoreInfoFragment extends BaseLotTemplateWebViewFragment {


    private Activity activity = null;
    private String title = null;
    private String type = null;
    private String link = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        title = activity.getString(R.string.fragment_sms_more_info__title);
        type = "infosms";
        // The fields are filled before super.onCreate, so getTitle and getType already return them
        // while the base onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getLink() {
        return link;
    }
}
