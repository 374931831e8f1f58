/*
 * Fills the screen with a flight status details fragment, giving it the FlightStatusInfo from
 * "flightStatusInfo", or null if that extra is absent.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.data.FlightStatusInfo;
import pl.norletro.mobile.fragments.FlightStatusDetailsFragment;

public class FlightStatusDetailsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlightStatusDetailsFragment flightStatusDetailsFragment = new FlightStatusDetailsFragment();
        // A present extra of another type throws ClassCastException here.
        flightStatusDetailsFragment.setData((FlightStatusInfo) getIntent().getSerializableExtra("flightStatusInfo"));

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, flightStatusDetailsFragment);
        ft.commit();
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }
}
