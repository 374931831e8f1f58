/*
 * Shows the registration-confirmed layout and, on tablets only, adds a standard empty view to its
 * frame, configured with the screen title, "-" and an info icon. It registers on the bus in
 * onCreate and unregisters in onDestroy. A RegisterConfirmedEvent, which RegisterFragment posts on
 * tablets after a successful registration, hides that empty view.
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
import pl.norletro.mobile.events.RegisterConfirmedEvent;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.TabletHelper;

public class RegisterConfirmedFragment extends TrackableFragment {

    private View view;
    private View emptyView;
    private Activity activity = null;
    private LinearLayout confirmButtonLayout = null;
    private FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_register_confirmed__title;
        activity = getActivity();


        BusProvider.getInstance().register(this);
    }

    /**
     * emptyView is assigned in onCreateView, so this handler expects the view to exist already; on
     * phones the empty view is inflated and hidden but never added to the frame.
     */
    @Subscribe
    public void getSignedUpEvent(RegisterConfirmedEvent event) {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_register_confirmed, null);
        emptyView = inflater.inflate(R.layout.standard_empty_view, null);

        EmptyViewConfig.configureView(emptyView,getString(R.string.fragment_register_confirmed__title),"-",R.drawable.ic_info_gray);
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_register_confirmed__frame);

        if(TabletHelper.isTablet(activity)){
            frameLayout.addView(emptyView);
        }
        setupViews();

        return view;
    }

    private void setupViews(){

    }
}
