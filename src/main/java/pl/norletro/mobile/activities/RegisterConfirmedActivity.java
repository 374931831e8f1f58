/*
 * Shows the registration confirmation full screen by putting a new RegisterConfirmedFragment into
 * the window's content view as onCreate runs.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.RegisterConfirmedFragment;

public class RegisterConfirmedActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones only; tablets show the confirmation beside the form.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new RegisterConfirmedFragment());
        // commit is asynchronous, so the fragment's views exist only after onCreate returns.
        ft.commit();
    }

    /**
     * Empty override, so this screen adds no display options.
     */
    @Override
    protected void setupActivityDisplayOptions() {
    }
}
