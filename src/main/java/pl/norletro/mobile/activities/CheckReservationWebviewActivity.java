/*
 * Fills the content area with a reservation-check web view fragment and passes it the
 * SetReservationInfoEvent from the "reservationInfo" extra. A missing extra hands the fragment
 * null.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.events.SetReservationInfoEvent;
import pl.norletro.mobile.fragments.CheckReservationWebviewFragment;

public class CheckReservationWebviewActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CheckReservationWebviewFragment checkReservationWebviewFragment = new CheckReservationWebviewFragment();
        // A present extra of another type throws ClassCastException at this cast.
        checkReservationWebviewFragment.setReservationInfo((SetReservationInfoEvent)
                getIntent().getSerializableExtra("reservationInfo"));

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, checkReservationWebviewFragment);
        ft.commit();
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }
}
