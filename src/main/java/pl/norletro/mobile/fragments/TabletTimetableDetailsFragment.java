/*
 * Tablet container for timetable details that nests a TimetableDetailsFragment and a
 * TimetablePopupFragment in two slots through its child fragment manager. The caller must pass the
 * data to setTimetableDetailsData before the view is created, since onCreateView copies it into
 * the first child only when the children are newly added. Progress follows SetProgressEvent from
 * the bus, and progressState, true at first, is applied directly to the views on creation.
 */
package pl.norletro.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.dialogs.TimetablePopupFragment;
import pl.norletro.mobile.events.SetProgressEvent;
import pl.norletro.mobile.events.SetTimetableDetailsDataEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.utils.BusProvider;

public class TabletTimetableDetailsFragment extends BaseFragment {

    private View view;

    private LinearLayout contentLayout;
    private LinearLayout progressLayout;

    private TimetableDetailsFragment firstFragment = null;
    private TimetablePopupFragment detailsFragment = null;
    private SetTimetableDetailsDataEvent timetableDetailsData;
    private boolean progressState = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
        fragmentTitle = R.string.fragment_timetable_details__title;
    }

    @Subscribe
    public void setProgress(SetProgressEvent event) {
        showProgress(event.isState());
    }

    /**
     * Unlike the other tablet containers, every request reaches the base, even one that repeats
     * the current state; the state is then stored for onCreateView.
     */
    @Override
    public void showProgress(final boolean show) {
        super.showProgress(show);
        progressState = show;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tablet_timetable_details_container, container, false);
        contentLayout = (LinearLayout) view.findViewById(R.id.fragment_tablet_timetable_details__content);
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_tablet_timetable_details__progress);

        // The children join this fragment's own manager, which keeps them (or restores them) when
        // the view is created again, so a pair is added only while it holds none.
        if (getChildFragmentManager().findFragmentById(R.id.tablet_timetable_details__basic) == null) {
            firstFragment = new TimetableDetailsFragment();
            firstFragment.setTimetableDetailsData(timetableDetailsData);
            detailsFragment = new TimetablePopupFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Both children go in with an empty tag, so the check above finds them by slot id, not
            // by tag. commit applies the transaction asynchronously, after this method returns.
            ft.add(R.id.tablet_timetable_details__basic, firstFragment, "");
            ft.add(R.id.tablet_timetable_details__flight, detailsFragment, "");
            ft.commit();
        }

        setupViews();
        // Reapplies the stored progress state to the freshly inflated views, which otherwise start
        // with the visibility their layout defines.
        if (progressState) {
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setupViews() {
    }

    /**
     * Not a bus handler despite the event type: it only stores the event, which reaches a child
     * only if it is set before an onCreateView that adds the children.
     */
    public void setTimetableDetailsData(SetTimetableDetailsDataEvent event) {
        this.timetableDetailsData = event;
    }
}
