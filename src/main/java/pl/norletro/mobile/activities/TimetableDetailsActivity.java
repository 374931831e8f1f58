/*
 * Shows timetable details for the SetTimetableDetailsDataEvent in "timetableDetailsData". Tablets
 * get TabletTimetableDetailsFragment and other devices get TimetableDetailsFragment. Each fragment
 * receives the data through its own setter before it is committed.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.events.SetTimetableDetailsDataEvent;
import pl.norletro.mobile.fragments.TabletTimetableDetailsFragment;
import pl.norletro.mobile.fragments.TimetableDetailsFragment;
import pl.norletro.mobile.utils.TabletHelper;

public class TimetableDetailsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment is built and filled on every device, but only the non-tablet branch
        // commits it. On tablets it is dropped.
        TimetableDetailsFragment timetableDetailsFragment = new TimetableDetailsFragment();
        timetableDetailsFragment.setTimetableDetailsData((SetTimetableDetailsDataEvent) getIntent()
                .getSerializableExtra("timetableDetailsData"));

        // The tablet check uses the base context here, whereas RegisterActivity and RemindActivity
        // pass the activity itself.
        if(TabletHelper.isTablet(getBaseContext())){
            TabletTimetableDetailsFragment tabletTimetableDetailsFragment = new TabletTimetableDetailsFragment();
            tabletTimetableDetailsFragment.setTimetableDetailsData((SetTimetableDetailsDataEvent) getIntent()
                    .getSerializableExtra("timetableDetailsData"));
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, tabletTimetableDetailsFragment);
            ft.commit();

        }else {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, timetableDetailsFragment);
            ft.commit();
        }
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }
}
