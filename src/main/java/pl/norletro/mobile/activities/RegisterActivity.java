/*
 * Shows registration full-screen, using TabletRegisterFragment when TabletHelper reports a tablet
 * and RegisterFragment otherwise.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.RegisterFragment;
import pl.norletro.mobile.fragments.TabletRegisterFragment;
import pl.norletro.mobile.utils.TabletHelper;

public class RegisterActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment;

        if (TabletHelper.isTablet(this)) {
            fragment = new TabletRegisterFragment();
        }
        else {
            fragment = new RegisterFragment();
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment);
        ft.commit();
    }

    protected void setupActivityDisplayOptions() {
    }
}
