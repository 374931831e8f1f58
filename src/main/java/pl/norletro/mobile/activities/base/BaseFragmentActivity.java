/*
 * Abstract base screen that adds slide transitions when it opens and closes, treats the Up button
 * as Back, and pairs analytics lifecycle collection with resume and pause. It also offers a
 * cross-fade between a content view and a progress view. Subclasses must implement
 * setupActivityDisplayOptions, which onCreate runs after the parent class has set up orientation
 * and the beacon manager. To use showProgress, a subclass overrides getContentView and
 * getProgressView, because both return null here.
 */
package pl.norletro.mobile.activities.base;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.adobe.mobile.Config;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import pl.norletro.mobile.R;

public abstract class BaseFragmentActivity extends OrientationFragmentActivity {

    @Override
    protected void onPause() {
        // Lifecycle data collection is paused whenever the screen leaves the foreground, pairing
        // with the collectLifecycleData call in onResume.
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Collection resumes only after super.onResume has run, and onPause stops it again.
        Config.collectLifecycleData(this);
    }

    /**
     * Callback fired on activity creation
     *
     * @param savedInstanceState {@link Bundle} with the state saved in the previous lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the parent's orientation lock and beacon manager are
        // already in place when the subclass configures its display.
        setupActivityDisplayOptions();

        // The transition must be overridden right after the activity starts so that it replaces
        // the default enter animation. finish applies the matching closing pair.
        if (isAnimationEnabled())
            overridePendingTransition(
                    R.anim.fragment_slide_left_enter,
                    R.anim.fragment_slide_left_exit);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action bar's Up/home item takes the same path as the Back key, so any
            // onBackPressed override in a subclass also handles Up.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish to replace the closing animation of this
        // activity.
        if (isAnimationEnabled())
            overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
    }

    abstract protected void setupActivityDisplayOptions();

    /**
     * Subclasses can return false to drop both the opening and the closing transition.
     */
    protected boolean isAnimationEnabled() {
        return true;
    }

    protected void setTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * With the default null, showProgress logs an error and returns without changing any view.
     */
    protected View getContentView() {
        return null;
    }

    protected View getProgressView() {
        return null;
    }

    // Cross-fades between the content view and the progress view
    protected void showProgress(final boolean show) {
        // Both halves run for the system medium duration, so a full swap takes twice that long.
        int mediumAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        final View viewToHide = show ? getContentView() : getProgressView();
        final View viewToShow = show ? getProgressView() : getContentView();

        // Both views are required. If either is missing, nothing is animated or hidden.
        if (viewToHide == null || viewToShow == null) {
            Log.e("showProgress", "Cannot show progress, null views !");
            return;
        }

        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(viewToShow, "alpha", 0f, 1f);
        showAnimator.setDuration(mediumAnimTime);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible when its fade-in starts, so it appears at alpha 0 and
                // then rises.
                viewToShow.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(viewToHide, "alpha", 1f, 0f);
        hideAnimator.setDuration(mediumAnimTime);
        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The hidden view becomes GONE so it no longer takes up layout space. Only after
                // that does the fade-in start, which keeps the two fades in sequence.
                viewToHide.setVisibility(View.GONE);
                showAnimator.start();
            }
        });

        hideAnimator.start();
    }
}
