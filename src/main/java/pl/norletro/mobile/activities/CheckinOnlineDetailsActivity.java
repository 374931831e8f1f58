/*
 * Fills the screen with a check-in details fragment and hands it the SetCheckinOnlineInfoEvent
 * from the "checkinOnlineInfo" extra before the fragment is committed.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.events.SetCheckinOnlineInfoEvent;
import pl.norletro.mobile.fragments.CheckinOnlineDetailsFragment;

public class CheckinOnlineDetailsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CheckinOnlineDetailsFragment checkinOnlineDetailsFragment = new CheckinOnlineDetailsFragment();
        // The "checkinOnlineInfo" extra is required; without it getCheckinAirport throws. The
        // airport and its country reach the fragment.
        checkinOnlineDetailsFragment.getCheckinOnlineInfo((SetCheckinOnlineInfoEvent) getIntent()
                .getSerializableExtra("checkinOnlineInfo"));

        // The data is set before the transaction runs, so the fragment already holds it when its
        // own lifecycle starts.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, checkinOnlineDetailsFragment);
        ft.commit();
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }
}
