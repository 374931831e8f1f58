/*
 * Fragment base with the same content, progress and error view handling as BaseFragment, but built
 * on TitlesFragment rather than TrackableFragment, so it also sets the action bar title on resume.
 * Subclasses supply the views by overriding the null-returning getters. showProgress runs only
 * while an activity is remembered between onAttach and onDetach. From Honeycomb on, it fades the
 * old view out and then the new one in; earlier versions switch visibility at once.
 */
package pl.norletro.mobile.fragments.base;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class BaseFragmentNoTrack extends TitlesFragment {

	protected View getContentView() {
		return null;
	}

	protected View getErrorView() {
		return null;
	}

	/**
	 * Returns a view of empty state
	 */
	protected View getEmptyView() {
		return null;
	}

	protected View getProgressView() {
		return null;
	}

	protected void showErrorView(final boolean isVisible) {
		if (getErrorView() != null) {
			if (isVisible) {
				getErrorView().setVisibility(View.VISIBLE);
			} else {
				getErrorView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Non-null only while attached; a null value turns showProgress into a no-op.
	 */
	private Activity activity;

	@Override
	public void onAttach(final Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	/**
	 * animate showing progress instead of content
	 */
	protected void showProgress(final boolean show) {
		if (activity != null) {
			final int mediumAnimTime =
					getResources().getInteger(android.R.integer.config_mediumAnimTime);
			final View viewToHide = show ? getContentView() : getProgressView();
			// show true hides the content and shows the progress view; show false does the
			// reverse, so the same method both starts and ends loading.
			final View viewToShow = show ? getProgressView() : getContentView();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (viewToHide != null) {
					viewToHide.setVisibility(View.GONE);
				}
				if (viewToShow != null) {
					viewToShow.setVisibility(View.VISIBLE);
				}
			} else {
				if ((viewToHide != null) && (viewToShow != null)) {
					// Focus moves to the incoming view first, and stale view animations are reset
					// and cleared so they cannot override the alpha fades.
					viewToShow.requestFocus();
					if (viewToHide.getAnimation() != null) {
						viewToHide.getAnimation().reset();
					}
					if (viewToShow.getAnimation() != null) {
						viewToShow.getAnimation().reset();
					}
					viewToHide.clearAnimation();
					viewToShow.clearAnimation();

					final ObjectAnimator showAnimator =
							ObjectAnimator.ofFloat(viewToShow, "alpha", 0.0f, 1.0f);
					showAnimator.setDuration(mediumAnimTime);
					showAnimator.setInterpolator(new DecelerateInterpolator());

					showAnimator.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationStart(final Animator animator) {
							viewToShow.setVisibility(View.VISIBLE);
						}
					});

					final ObjectAnimator hideAnimator =
							ObjectAnimator.ofFloat(viewToHide, "alpha", 1.0f, 0.0f);
					hideAnimator.setDuration(mediumAnimTime);
					hideAnimator.setInterpolator(new AccelerateInterpolator());

					hideAnimator.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(final Animator animator) {
							viewToHide.setVisibility(View.GONE);
							showAnimator.start();
						}
					});
					hideAnimator.start();
				} else {
					Log.e("showProgress", "Cannot show progress, null views !");
				}
			}
		}
	}
}
