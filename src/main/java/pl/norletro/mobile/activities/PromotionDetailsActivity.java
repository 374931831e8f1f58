/*
 * Shows promotion details full-screen and records the opening as a Google Analytics event. The
 * extras "promoId", "promoCode", "origin" and "promo" are copied one-to-one into the fragment's
 * arguments. On a tablet, the fragment is switched to its tablet layout.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.PromotionDetailsFragment;
import pl.norletro.mobile.utils.GaTrackers;
import pl.norletro.mobile.utils.TabletHelper;

public class PromotionDetailsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PromotionDetailsFragment promotionDetailsFragment = new PromotionDetailsFragment();
        Bundle arg = new Bundle();
        // A missing id becomes 0. startAnalytics reads the intent again with the same default, so
        // the event label is then "0".
        arg.putLong("promoId", getIntent().getLongExtra("promoId", 0));
        arg.putString("promoCode", getIntent().getStringExtra("promoCode"));
        arg.putString("origin", getIntent().getStringExtra("origin"));
        arg.putSerializable("promo", getIntent().getSerializableExtra("promo"));
        promotionDetailsFragment.setArguments(arg);

        if (TabletHelper.isTablet(getBaseContext()))
            promotionDetailsFragment.setTabletLayout(true);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, promotionDetailsFragment);
        ft.commit();

        startAnalytics();
    }

    /**
     * Sends one event built from the ga_category and ga_action_open_promo strings, labelled with
     * the promotion id as text, e.g. id 42 gives label "42".
     */
    private void startAnalytics() {
        Tracker tracker = GaTrackers.getTracker(this);

        tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category))
                .setAction(getString(R.string.ga_action_open_promo))
                .setLabel(String.valueOf(getIntent().getLongExtra("promoId", 0))).build());
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }

    @Override
    protected void onPause() {
        // Adobe lifecycle collection is paused whenever the screen leaves the foreground.
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

}
