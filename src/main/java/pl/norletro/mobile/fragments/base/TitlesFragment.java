/*
 * Sets up the action bar on every resume. A MainFragment shows the logo and hides the title; any
 * other fragment hides the logo and shows fragmentTitle, which defaults to R.string.blank. Nothing
 * changes without an activity or a support action bar, or when setTitle is false.
 */
package pl.norletro.mobile.fragments.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.MainFragment;

public class TitlesFragment extends Fragment {
    protected int fragmentTitle = R.string.blank;

    protected boolean setTitle = true;

    protected void setTitle() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null && setTitle) {
            if (this instanceof MainFragment) {
                activity.getSupportActionBar().setDisplayUseLogoEnabled(true);
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            } else {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
                activity.getSupportActionBar().setTitle(fragmentTitle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }
}
