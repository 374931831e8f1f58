/*
 * Base fragment that swaps between content, progress and error views, which subclasses supply by
 * overriding getters that default to null. The attached activity is held from onAttach to
 * onDetach. While it is absent, showProgress does nothing, so calls made before attach or after
 * detach are ignored. The progress swap changes visibility at once below Honeycomb; otherwise the
 * old view fades out and then the new one fades in.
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

import pl.norletro.mobile.fragments.TrackableFragment;

public class BaseFragment extends TrackableFragment {
	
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
	
	/**
	 * A null error view makes this a no-op; otherwise the view is shown, or set to GONE so it
	 * takes no layout space.
	 */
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
	 * Non-null only between onAttach and onDetach; it serves purely as the attached flag that
	 * guards showProgress.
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
	/** animate showing progress instead of content */
	protected void showProgress(final boolean show) {
		if (activity != null) {
			final int mediumAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
			final View viewToHide = show ? getContentView() : getProgressView();
			final View viewToShow = show ? getProgressView() : getContentView();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (viewToHide != null) {
					viewToHide.setVisibility(View.GONE);
				}
				if (viewToShow != null) {
					viewToShow.setVisibility(View.VISIBLE);
				}
			} else {
				// Unless a subclass overrides both getContentView and getProgressView, this check
				// fails and the call only logs instead of animating.
				if ((viewToHide != null) && (viewToShow != null)) {
					viewToShow.requestFocus();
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
							// The fade-in is chained to the end of the fade-out, so for a medium
							// duration d the whole swap takes about 2d.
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
