/*
 * Shows the reminder screen full-screen, using TabletRemindFragment when TabletHelper reports a
 * tablet and RemindFragment otherwise.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.RemindFragment;
import pl.norletro.mobile.fragments.TabletRemindFragment;
import pl.norletro.mobile.utils.TabletHelper;

public class RemindActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment;

        if (TabletHelper.isTablet(this)) {
            fragment = new TabletRemindFragment();
        }
        else {
            fragment = new RemindFragment();
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment);
        ft.commit();
    }

    protected void setupActivityDisplayOptions() {
    }
}
