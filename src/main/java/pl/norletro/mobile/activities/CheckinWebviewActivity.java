/*
 * Opens a check-in web view fragment full-screen at the URL from the "url" extra.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.CheckinOnlineWebviewFragment;

public class CheckinWebviewActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CheckinOnlineWebviewFragment checkinOnlineWebviewFragment = new CheckinOnlineWebviewFragment();
        // The "url" extra is required. Escaped ampersands are decoded, so "a?x=1&amp;y=2" becomes
        // "a?x=1&y=2".
        checkinOnlineWebviewFragment.setCheckinUrl(getIntent().getStringExtra("url").replaceAll("&amp;", "&"));

        // The URL is set before commit, so the fragment has it before the queued transaction adds
        // it.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, checkinOnlineWebviewFragment);
        ft.commit();
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }
}
