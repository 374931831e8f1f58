/*
 * Hosts SmsMoreInfoFragment full screen and routes the back key to it. onCreate stores the new
 * fragment in a field before committing it, and onBackPressed asks that same instance first, so
 * the two calls share one reference.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.SmsMoreInfoFragment;

public class SmsMoreInfoActivity extends BaseFragmentActivity {

    /**
     * Assigned in onCreate, so it is set before any back press can reach onBackPressed.
     */
    SmsMoreInfoFragment smsMoreInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance on every creation, including recreation, so the field always matches
        // the fragment the transaction installs.
        smsMoreInfoFragment = new SmsMoreInfoFragment();

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, smsMoreInfoFragment);
        ft.commit();
    }

    /**
     * Empty override, so this screen adds no display options.
     */
    @Override
    protected void setupActivityDisplayOptions() {
    }

    @Override
    public void onBackPressed() {
        // Back first walks the fragment's page history; only then does it close the activity.
        if (!smsMoreInfoFragment.onBackPressed())
            super.onBackPressed();
    }
}
