/*
 * Shows the confirmation after a newsletter signup. On tablets an info empty view is overlaid in
 * the frame and the return button is hidden; the overlay is hidden when a NewsletterSignupEvent
 * arrives on the bus. On phones the return button posts a START SetScreenEvent with 0L and
 * finishes the host activity. Bus registration happens in onCreate and is undone in onDestroy.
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
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.events.NewsletterSignupEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.EmptyViewConfig;
import pl.norletro.mobile.utils.TabletHelper;

public class NewsletterConfirmedFragment extends TrackableFragment {

    //region UI
    private View view;
    private View emptyView;
    private FrameLayout frameLayout;
    //endregion
    private Activity activity = null;
    private LinearLayout confirmButtonLayout = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_newsletter_signed_up__title;
        setTitle = false;
        // Cached so onCreateView can check for a tablet with it.
        activity = getActivity();

        BusProvider.getInstance().register(this);
    }


    @Subscribe
    public void getSignedUpEvent(NewsletterSignupEvent event) {
        // emptyView is set in onCreateView, so this handler relies on the view having been created
        // before the event arrives.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newsletter_signed_up, null);

        emptyView = inflater.inflate(R.layout.standard_empty_view, null);
        // The empty view gets the newsletter title, "-" as its text and an info icon; it is only
        // added to the frame on tablets.
        EmptyViewConfig.configureView(emptyView, getString(R.string.fragment_newsletter__title), "-",
                R.drawable.ic_info_gray);

        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_newsletter_signed_up__frame);
        if(pl.norletro.mobile.utils.TabletHelper.isTablet(activity)) {
            frameLayout.addView(emptyView);
        }

        confirmButtonLayout = (LinearLayout) view.findViewById(R.id.fragment_newsletter_signed_up__return_to_main_page_button);
        confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check skips the action if the click arrives after the fragment has been
                // detached.
                if (getActivity() != null) {
                    BusProvider.getInstance().post(new SetScreenEvent(MainActivity.START, 0L));

                    // Only phones finish the activity; on a tablet the screen change is left to
                    // the handler of the posted event.
                    if (!TabletHelper.isTablet(getActivity())){
                        getActivity().finish();
                    }
                }
            }
        });
        if(TabletHelper.isTablet(getActivity())) {
            confirmButtonLayout.setVisibility(View.GONE);
        }

        setupViews();
        return view;
    }

    private void setupViews() {

    }
}
