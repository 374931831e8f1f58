/*
 * Runs the password-reminder form. The user types an email, and a RemindPasswordRequest is built
 * from it plus the market and language that onCreate loads from SharedUserData. The request goes
 * out through a RoboSpice manager whose life runs from onCreate to onDestroy. Each keystroke
 * recolours the send button, but the click itself checks the email format before anything is sent.
 * RemindPasswordListener takes the reply: failures show an alert crouton, and success either posts
 * PasswordRemindedEvent on the bus on tablets or opens RemindRemindedActivity on phones; both
 * paths end by hiding the progress view.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.RemindActivity;
import pl.norletro.mobile.activities.RemindRemindedActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.HideKeyboardEvent;
import pl.norletro.mobile.events.PasswordRemindedEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.requests.RemindPasswordRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.KeyboardHelper;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

public class RemindFragment extends BaseFragment {

    private View view = null;
    private Activity activity = null;
    private EditText emailTextView = null;
    /**
     * Market and language are read once in onCreate; both must be non-null for the button to look
     * active and for a click to send anything.
     */
    private MarketOther marketOther = null;
    private Language language = null;
    /**
     * Built with the fragment so it exists when onCreate starts it; shouldStop in onDestroy ends
     * it, so requests can only run between the two calls.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    private LinearLayout remindButton = null;
    private SharedUserData userData = null;

    /**
     * Bus handler that also works as a plain call: the event argument is never read, so the click
     * handler passes null. It does nothing before the email field exists or after onDestroy has
     * cleared activity.
     */
    @Subscribe
    public void hideKeyboard(HideKeyboardEvent hideKeyboardEvent) {
        if (activity != null && emailTextView != null) {
            KeyboardHelper.hideKeyboard(activity, emailTextView.getWindowToken());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_remind__title;
        // Registration here pairs with the unregister in onDestroy; in between, hideKeyboard
        // receives every posted HideKeyboardEvent.
        BusProvider.getInstance().register(this);
        activity = getActivity();
        contentManager.start(getActivity());
        userData = SharedUserData.getInstance(getActivity());
        language = userData.getLanguage();
        marketOther = userData.getMarketOther();
    }

    @Override
    public void onDestroy() {
        // Clearing activity first turns any HideKeyboardEvent delivered during teardown into a
        // no-op.
        activity = null;
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_remind, null);
        setupViews();
        // Runs after setupViews so the button starts with the colour that matches the initial
        // text.
        setupButton();
        return view;
    }

    /**
     * Returns a view looked up in setupViews, so it and getProgressView give null until
     * onCreateView has run.
     */
    protected View getContentView() {
        return contentLayout;
    }

    protected View getProgressView() {
        return progressLayout;
    }

    private void setupViews() {
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_remind__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_remind__content);
        emailTextView = (EditText) view.findViewById(R.id.fragment_remind__remind_email);
        emailTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recolours the button on every edit, so its look follows isButtonActive as the
                // user types.
                setupButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        remindButton = (LinearLayout) view.findViewById(R.id.fragment_remind__remind_button);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email format gates the request, and nothing is sent while no market or
                // language is stored.
                if (!StringHelpers.isValidEmail(emailTextView.getText().toString())) {
                    // An invalid address only marks the field; no request is sent and the progress
                    // view is left as it is.
                    emailTextView.setError(activity.getString(R.string.fragment_newsletter__msg_incorrect_email));
                } else if (marketOther != null && language != null) {
                    // The keyboard is hidden and progress shown before the request starts; the
                    // listener calls showProgress(false) on both outcomes.
                    hideKeyboard(null);
                    showProgress(true);
                    emailTextView.setError(null);
                    contentManager.execute(new RemindPasswordRequest(marketOther.getMarketCode(), language.getLanguageCode(), emailTextView.getText().toString()), new RemindPasswordListener());
                }
            }
        });
    }

    private boolean isButtonActive() {
        return marketOther != null && language != null && emailTextView.getText().toString().length() >= 5;
    }

    private void setupButton() {
        if (isButtonActive() && remindButton != null) {
            remindButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            remindButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }
    }

    private class RemindPasswordListener extends GenericListener<EmptyResponse> {

        @Override
        public void onError(SpiceException ex) {
            // A crouton needs an attached activity, so none is shown after detachment, yet
            // showProgress(false) below still runs.
            if (getActivity() != null) {
                // The error is turned into a code through RequestHelper; code 2079 gets the
                // inactive-account message and every other failure gets the generic reset error.
                if (RequestHelper.getError(ex).checkError(2079)) {
                    Crouton.showText(getActivity(), activity.getString(R.string.inactiveAccount), Style.ALERT);
                } else {
                    Crouton.showText(getActivity(), activity.getString(R.string.resetPassError), Style.ALERT);
                }
            }
            showProgress(false);
        }

        @Override
        public void onSuccess(EmptyResponse responseBean) {
            // Tablets stay on this screen and notify subscribers such as RemindRemindedFragment,
            // which hides its placeholder; phones move to a separate activity.
            if(TabletHelper.isTablet(getActivity())) {
                BusProvider.getInstance().post(new PasswordRemindedEvent());
            } else {
                // After launching the next screen the host's noTrack flag is set, and the cast
                // needs the phone host to be a RemindActivity.
                Intent intent = new Intent(getActivity(), RemindRemindedActivity.class);
                startActivity(intent);
                ((RemindActivity) getActivity()).noTrack = true;
            }
            showProgress(false);
        }
    }
}
