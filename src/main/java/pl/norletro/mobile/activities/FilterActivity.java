/*
 * Shows a filter fragment configured from four extras. "state" and "target" default to -1,
 * "object" to null and "showCurrency" to false. Pressing back first posts a
 * FilterableSelectedEvent carrying null and -1 on the shared bus, then closes.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.fragments.FilterFragment;
import pl.norletro.mobile.utils.BusProvider;

public class FilterActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FilterFragment filterFragment = new FilterFragment();

        filterFragment.setState(getIntent().getIntExtra("state", -1));
        filterFragment.setTarget(getIntent().getIntExtra("target", -1));
        filterFragment.setObject(getIntent().getSerializableExtra("object"));
        filterFragment.setShowCurrency(getIntent().getBooleanExtra("showCurrency", false));

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, filterFragment);

        ft.commit();
    }

    /**
     * Always false for this screen.
     */
    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }

    @Override
    public void onBackPressed() {
        // Posted before super.onBackPressed, so listeners get the empty selection while this
        // activity still exists.
        BusProvider.getInstance().post(new FilterableSelectedEvent(null, -1));
        super.onBackPressed();
    }
}
