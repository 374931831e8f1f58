/*
 * Shows the confirmation screen after a password reminder. On tablets, an info-style empty view,
 * titled like the fragment with "-" as its text, covers the layout's frame until a
 * PasswordRemindedEvent from RemindFragment hides it. On phones that view is built but never
 * attached. Bus registration lasts from onCreate to onDestroy.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.events.PasswordRemindedEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.TabletHelper;

public class RemindRemindedFragment extends BaseFragment {

    private View view = null;
    private Activity activity = null;

    private View emptyView;
    private FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_remind_reminded__title;
        activity = getActivity();
        BusProvider.getInstance().register(this);
    }

    /**
     * Sets the placeholder to GONE; on phones nothing visible changes, since the view is not in
     * the hierarchy.
     */
    @Subscribe
    public void getPasswordRemindedEvent(PasswordRemindedEvent event) {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_remind_reminded, null);

        emptyView = inflater.inflate(R.layout.standard_empty_view, null);
        EmptyViewConfig.configureView(emptyView, getString(R.string.fragment_remind_reminded__title), "-", R.drawable.ic_info_gray);

        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_remind_reminded__frame);
        // activity was taken in onCreate, which runs before onCreateView.
        if(TabletHelper.isTablet(activity)) {
            frameLayout.addView(emptyView);
        }
        setupViews();
        return view;
    }

    private void setupViews() {

    }
}
