/*
 * Shows the customer profile full screen: onCreate places a new ProfileFragment into the window's
 * content view and commits the transaction.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.ProfileFragment;

public class ProfileActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the transaction, so fragments restored after recreation are back in place
        // and then swapped for the fresh one.
        super.onCreate(savedInstanceState);

        // ProfileFragment casts this host to OrientationFragmentActivity to set noTrack.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new ProfileFragment());
        ft.commit();
    }

    /**
     * Empty override, so this screen adds no display options.
     */
    @Override
    protected void setupActivityDisplayOptions() {
    }
}
