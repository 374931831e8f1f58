/*
 * Tablet container for promotions that switches between content, progress and error views as
 * SetProgressEvent and SetErrorViewEvent arrive on the bus. progressState starts true and
 * onCreateView applies it directly, so the screen opens on progress. The error view is inflated on
 * its own and added hidden to the frame. While errorState is set, getContentView returns the error
 * view in place of the content.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.events.SetErrorViewEvent;
import pl.norletro.mobile.events.SetProgressEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.utils.BusProvider;

public class TabletPromotionsFragment extends BaseFragment {

    private View view = null;
    private Activity activity = null;
    private LinearLayout contentLayout;
    private LinearLayout progressLayout;
    private boolean progressState = true;
    private FrameLayout frameLayout = null;
    private View errorView = null;
    private Boolean errorState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_promotions__title;
        setHasOptionsMenu(true);
        activity = getActivity();
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void setProgress(SetProgressEvent event) {
        showProgress(event.isState());
    }

    @Subscribe
    public void setErrorView(SetErrorViewEvent event) {
        // showErrorView runs before errorState changes, so during that call getContentView still
        // returns the view chosen by the previous state.
        showErrorView(event.isState());
        errorState = event.isState();
    }

    @Override
    public void showProgress(final boolean show) {
        if (progressState != show) {
            super.showProgress(show);
        }
        progressState = show;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View getContentView() {
        return errorState ? errorView : contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    @Override
    protected View getErrorView() {
        return errorView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tablet_promotions_container, container, false);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_tablet_promotions__frame);
        errorView = inflater.inflate(R.layout.error_view, null);
        errorView.setVisibility(View.GONE);
        frameLayout.addView(errorView);
        contentLayout = (LinearLayout) view.findViewById(R.id.fragment_tablet_promotions__content);
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_tablet_promotions__progress);
        setupViews();
        // The initial progress state never went through super.showProgress, so the views are
        // switched here to match it.
        if (progressState) {
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setupViews() {

    }
}
