/*
 * Collects a reservation number and a last name and hands them on for lookup. Every edit to either
 * field re-runs setupButton, which paints the button dark red once both fields are non-empty. A
 * click with both fields filled wraps them in a SetReservationInfoEvent. On a tablet the event is
 * posted on the bus, where CheckReservationWebviewFragment subscribes to it; on a phone it goes
 * into the extras of a new CheckReservationWebviewActivity. The fragment stays on the bus from
 * onCreate to onDestroy, which also lets it hide the keyboard on HideKeyboardEvent.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.CheckReservationWebviewActivity;
import pl.norletro.mobile.events.HideKeyboardEvent;
import pl.norletro.mobile.events.SetReservationInfoEvent;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.KeyboardHelper;
import pl.norletro.mobile.utils.TabletHelper;

public class CheckReservationFragment extends TrackableFragment {

    /**
     * Captured in onCreate and cleared in onDestroy; hideKeyboard checks it, so an event arriving
     * after destruction does nothing.
     */
    private Activity activity = null;
    private View view;
    private LinearLayout buttonCheckReservationLayout = null;
    private TextView reservationNumberTextView = null;
    private TextView lastnameTextView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.manage_reservation;

        activity = getActivity();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        activity = null;
        super.onDestroy();
    }

    /**
     * Bus handler; it needs both the activity and the reservation field, since the keyboard is
     * dismissed through that field's window token.
     */
    @Subscribe
    public void hideKeyboard(HideKeyboardEvent event) {
        if (activity != null && reservationNumberTextView != null) {
            KeyboardHelper.hideKeyboard(activity, reservationNumberTextView.getWindowToken());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_check_reservation, null);
        // setupViews must finish first, because isButtonActive reads both text fields that it
        // looks up.
        setupViews();
        setupButton();

        return view;
    }

    private void setupViews() {

        buttonCheckReservationLayout = (LinearLayout) view.findViewById(R.id.fragment_check_reservation__check_button);
        buttonCheckReservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the fields on click, since the listener is attached whatever the
                // button's colour.
                if (isButtonActive()) {
                    // The constructor takes the last name first, then the reservation number.
                    SetReservationInfoEvent setReservationInfoEvent = new SetReservationInfoEvent(lastnameTextView.getText().toString(), reservationNumberTextView.getText().toString());
                    if (TabletHelper.isTablet(getActivity())) {
                        BusProvider.getInstance().post(setReservationInfoEvent);
                    } else {
                        Bundle extras = new Bundle();
                        // The event object itself travels as a Serializable extra under the key
                        // 'reservationInfo', so the receiving activity has to read that key.
                        extras.putSerializable("reservationInfo", setReservationInfoEvent);
                        Intent intent = new Intent(getActivity(), CheckReservationWebviewActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            }
        });

        // Asks for the keyboard for the reservation field as soon as the view is built; after
        // that, the focus listener shows it on focus gain and hides it on loss.
        final InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        reservationNumberTextView = (TextView) view.findViewById(R.id.fragment_check_reservation__reservation_number_edittext);
        mImm.showSoftInput(reservationNumberTextView, InputMethodManager.SHOW_IMPLICIT);

        reservationNumberTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mImm.showSoftInput(reservationNumberTextView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mImm.hideSoftInputFromWindow(reservationNumberTextView.getWindowToken(), 0);
                }
            }
        });
        reservationNumberTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recolours the button on every change, so it turns gray again as soon as a field
                // is emptied.
                setupButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lastnameTextView = (TextView) view.findViewById(R.id.fragment_check_reservation__last_name_edittext);
        lastnameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same recolouring for the last-name field, so the button depends on both fields
                // equally.
                setupButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Any single character counts, whitespace included, so ' ' in both fields activates the
     * button; both text views must already have been looked up.
     */
    private boolean isButtonActive() {
        return (lastnameTextView.getText().toString().length() >= 1) && (reservationNumberTextView.getText().toString().length() >= 1);
    }

    /**
     * Only the background changes between dark red and gray; the isButtonActive check in the click
     * listener is what blocks an empty lookup.
     */
    private void setupButton() {
        if (isButtonActive() && buttonCheckReservationLayout != null) {
            buttonCheckReservationLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            buttonCheckReservationLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }
    }


}
