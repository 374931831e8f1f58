package pl.norletro.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.BaseFragment;

/**
 * Tablet container that only inflates its layout and sets the title. The layout holds the search
 * form and the reservation web view side by side; the form posts SetReservationInfoEvent to it.
 */
public class TabletCheckReservationFragment extends BaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.manage_reservation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tablet_check_reservation_container, container, false);
        return view;
    }
}
