/*
 * Hosts a ticket-buying web view fragment full-screen. It feeds the fragment the
 * BookingRequestModel from "booking", or the MulticityRequestModel from "multicityRequestModel"
 * only when "booking" is absent. With neither extra, the fragment gets no model. Back presses go
 * to the fragment first.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.BuyTicketWebViewFragment;
import pl.norletro.mobile.model.MulticityRequestModel;
import pl.norletro.mobile.model.requests.BookingRequestModel;

public class BuyTicketWebviewActivity extends BaseFragmentActivity {

    /**
     * Kept as a field so onBackPressed reaches the same instance that onCreate added.
     */
    BuyTicketWebViewFragment buyTicketWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyTicketWebViewFragment = new BuyTicketWebViewFragment();

        if (getIntent().getSerializableExtra("booking") != null)
            buyTicketWebViewFragment.setBooking((BookingRequestModel) getIntent().getSerializableExtra("booking"));
        else if (getIntent().getSerializableExtra("multicityRequestModel") != null)
            buyTicketWebViewFragment.setMulticityRequestModel((MulticityRequestModel) getIntent().getSerializableExtra("multicityRequestModel"));

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, buyTicketWebViewFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes the activity but still falls through, and the superclass result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }

    @Override
    public void onBackPressed() {
        // The activity handles back itself only when the fragment's onBackPressed returns false.
        if (!buyTicketWebViewFragment.onBackPressed())
            super.onBackPressed();
    }
}
