/*
 * Shows a login fragment full-screen and passes on the caller's "FirstRun" flag, which defaults to
 * false.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.LoginFragment;

public class LoginActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        // The flag goes in through arguments, not a setter, so it survives when the system
        // re-creates the fragment from saved state.
        bundle.putBoolean("FirstRun", getIntent().getBooleanExtra("FirstRun", false));
        fragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment);
        ft.commit();
    }

    @Override
    protected void setupActivityDisplayOptions() {
    }
}
