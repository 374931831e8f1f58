/*
 * Switches a dialog between a content view and a progress view, both supplied by subclasses
 * through getter hooks that return null here. Below Honeycomb the swap is an immediate visibility
 * change. On newer platforms the outgoing view fades out first, and only then does the incoming
 * view fade in, each over the platform's medium animation time.
 */
package pl.norletro.mobile.fragments.base;

import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class BaseDialogFragment extends DialogFragment {
	
	/** animate showing progress instead of content */
	protected void showProgress(final boolean show) {
		final int mediumAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
		final View viewToHide = show ? getContentView() : getProgressView();
		final View viewToShow = show ? getProgressView() : getContentView();

		// Old platforms skip animation and toggle each non-null view separately, so one missing
		// view is tolerated in this branch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (viewToHide != null) {
				viewToHide.setVisibility(View.GONE);
			}
			if (viewToShow != null) {
				viewToShow.setVisibility(View.VISIBLE);
			}
		} else {
			if ((viewToHide != null) && (viewToShow != null)) {
				viewToShow.requestFocus();
				// Any view animation still attached is reset and cleared so it cannot override the
				// alpha fades started below.
				if (viewToHide.getAnimation() != null) {
					viewToHide.getAnimation().reset();
				}
				if (viewToShow.getAnimation() != null) {
					viewToShow.getAnimation().reset();
				}
				viewToHide.clearAnimation();
				viewToShow.clearAnimation();

				final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(viewToShow, "alpha", 0.0f, 1.0f);
				showAnimator.setDuration(mediumAnimTime);
				showAnimator.setInterpolator(new DecelerateInterpolator());
				
				showAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(final Animator animator) {
						viewToShow.setVisibility(View.VISIBLE);
					}
				});
				
				final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(viewToHide, "alpha", 1.0f, 0.0f);
				hideAnimator.setDuration(mediumAnimTime);
				hideAnimator.setInterpolator(new AccelerateInterpolator());
				
				hideAnimator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(final Animator animator) {
						viewToHide.setVisibility(View.GONE);
						// Starting the show fade only when the hide fade ends keeps the two views
						// from appearing together; the shown view becomes VISIBLE when its own
						// fade begins.
						showAnimator.start();
					}
				});
				hideAnimator.start();
			} else {
				Log.e("showProgress", "Cannot show progress, null views !");
			}
		}
	}
	
	protected View getContentView() {
		return null;
	}
	
	protected View getProgressView() {
		return null;
	}
}
