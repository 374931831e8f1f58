/*
 * Shows the password change form full screen: onCreate builds a new ChangePasswordFragment and
 * puts it into the window's content view in one committed transaction.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.ChangePasswordFragment;

public class ChangePasswordActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, so the base activity is set up and any saved fragments are restored
        // before they are replaced below.
        super.onCreate(savedInstanceState);

        // The fragment finishes this activity once the password is changed.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new ChangePasswordFragment());
        ft.commit();
    }

    /**
     * Empty override, so this screen adds no display options.
     */
    @Override
    protected void setupActivityDisplayOptions() {
    }
}
