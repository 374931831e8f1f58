/*
 * Shows the newsletter confirmation full screen by placing a new NewsletterConfirmedFragment into
 * the window's content view as onCreate runs, replacing whatever was restored there.
 */
package pl.norletro.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.norletro.mobile.activities.base.BaseFragmentActivity;
import pl.norletro.mobile.fragments.NewsletterConfirmedFragment;

public class NewsletterConfirmedActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones only; the fragment's return button finishes this activity.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new NewsletterConfirmedFragment());
        // commit only schedules the transaction, so the fragment attaches after onCreate returns,
        // not at this line.
        ft.commit();
    }

    /**
     * Empty override, so this screen adds no display options.
     */
    @Override
    protected void setupActivityDisplayOptions() {
    }
}
