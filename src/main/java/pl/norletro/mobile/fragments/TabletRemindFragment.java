/*
 * Tablet container for the password-reminder screen; it shares RemindFragment's title string and
 * inflates its own layout.
 */
package pl.norletro.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.base.BaseFragment;

public class TabletRemindFragment extends BaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_remind__title;    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false keeps the view detached here, because the fragment manager adds it to
        // container after this returns.
        view = inflater.inflate(R.layout.tablet_remind_container, container, false);
        setupViews();
        return view;
    }

    private void setupViews() {

    }
}
