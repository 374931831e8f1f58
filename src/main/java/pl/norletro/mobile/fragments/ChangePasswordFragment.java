/*
 * Lets a signed-in user change their password. onCreate starts the request manager and reads the
 * cached user data, and onCreateView inflates the form and wires the button. A click first
 * validates the new password locally, then sends a change request with the old and new passwords,
 * the profile id and the user token. ChangePasswordListener handles the result: on error it hides
 * progress, and on success it confirms and closes the activity after a delay. The SpiceManager is
 * started in onCreate and stopped in onDestroy, so every request here falls between those two
 * calls.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.requests.ChangePasswordRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.requests.ChangePasswordRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;

public class ChangePasswordFragment extends BaseFragment {

    private ProgressBar progress = null;
    private TextView oldPasswordTextView;
    private TextView passwordTextView;
    private TextView passwordRepeatTextView;
    private Activity activity = null;
    private MarketOther marketOther = null;
    private Language language = null;
    private LinearLayout changePasswordButton;
    /**
     * Started in onCreate and told to stop in onDestroy; the change request in the click handler
     * goes through it.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    private View view;
    private SharedUserData userData = null;
    /**
     * Case-insensitive, so it matches any character that is not an ASCII letter or digit, for
     * example '!' or 'ą'.
     */
    private Pattern nonAlphanumeric = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
    /**
     * Matches any character that is not an ASCII letter, which includes digits and symbols;
     * isFormValid uses it to tell an all-letter password from one containing anything else.
     */
    private Pattern nonLetter = Pattern.compile("[^a-z]", Pattern.CASE_INSENSITIVE);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_change_password__change_password;
        BusProvider.getInstance().register(this);
        activity = getActivity();
        // Ties the request manager to the host activity; this must happen before the button can
        // execute a request.
        contentManager.start(getActivity());
        userData = SharedUserData.getInstance(getActivity());
        // Language and market are read once here and never refreshed, so setupButton reflects
        // their state at creation time.
        language = userData.getLanguage();
        marketOther = userData.getMarketOther();
    }

    @Override
    public void onDestroy() {
        activity = null;
        BusProvider.getInstance().unregister(this);
        // Mirrors onCreate: the bus registration and the request manager started there are
        // released here.
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_change_password, null);
        // setupViews must run first because it looks up changePasswordButton, which setupButton
        // then paints.
        setupViews();
        setupTitles();
        setupButton();
        return view;
    }

    private void setupTitles() {


    }

    private void setupViews() {
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_change_password__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_change_password__content);

        passwordTextView = (TextView) view.findViewById(R.id.fragment_change_password__password);
        passwordRepeatTextView = (TextView) view.findViewById(R.id.fragment_change_password__password_repeat);
        oldPasswordTextView = (TextView) view.findViewById(R.id.fragment_change_password__old_password);
        changePasswordButton = (LinearLayout) view.findViewById(R.id.fragment_change_password__change_password);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is validated on every click, whatever colour setupButton gave the
                // button.
                if (isFormValid()) {
                    // Progress is shown before the request is queued; only the listener's onError
                    // hides it again.
                    showProgress(true);
                    ChangePasswordRequestModel changePasswordRequestModel = new ChangePasswordRequestModel();
                    // The repeat field is only compared in isFormValid and is not sent; the
                    // request carries the old password, new password and profile id, with the
                    // stored user token passed alongside.
                    changePasswordRequestModel.setOldPassword(oldPasswordTextView.getText().toString());
                    changePasswordRequestModel.setPassword(passwordTextView.getText().toString());
                    changePasswordRequestModel.setProfileId(userData.getProfileId());
                    contentManager.execute(new ChangePasswordRequest(changePasswordRequestModel, userData.getUser().getToken()), new ChangePasswordListener());
                }

            }
        });
    }

    /**
     * True only when both the market and the language were found in SharedUserData during
     * onCreate; it only chooses the button colour.
     */
    private boolean isButtonActive() {
        return marketOther != null && language != null;
    }


    /**
     * Result callbacks for the change request; both check getActivity() first so nothing touches
     * the activity of a detached fragment.
     */
    private class ChangePasswordListener extends GenericListener<EmptyResponse> {
        @Override
        public void onError(SpiceException e) {
            if (getActivity() != null) {
                ChangePasswordFragment.this.showProgress(false);
            }
        }

        @Override
        public void onSuccess(EmptyResponse emptyResponse) {
            if (getActivity() != null) {
                // The string is resolved through the activity field captured in onCreate, while
                // the Crouton is shown on the current activity.
                Crouton.showText(getActivity(), activity.getString(R.string.passwordChanged), Style.CONFIRM);
                Handler handler = new Handler();
                // Waits 4000 ms so the confirmation can be read, then closes the host activity;
                // the check is repeated because the fragment may have been detached during the
                // delay.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 4000);
            }
        }
    }

    /**
     * Checks the new password and its repeat, showing an info Crouton and returning false at the
     * first failing rule; the old password is not checked here.
     */
    private boolean isFormValid() {

        String pass1 = passwordTextView.getText().toString();
        String pass2 = passwordRepeatTextView.getText().toString();

        Matcher nonAlphanumericMatcher = nonAlphanumeric.matcher(pass1);
        Matcher nonLetterMatcher = nonLetter.matcher(pass1);

        // Rejects passwords shorter than 6 characters, and all-letter passwords lacking one of the
        // two cases, since nonLetter already finds any digit or symbol. Examples: 'abcdef' fails,
        // 'Abcdef' passes on mixed case, 'abcde1' passes on the digit, and 'abc1' fails on length.
        if (pass1.length() < 6 || (!(hasLowerCase(pass1) && hasUpperCase(pass1)) && (!pass1.matches(".*\\d.*") && !nonAlphanumericMatcher.find() && !nonLetterMatcher.find()))) {
            Crouton.showText(getActivity(), activity.getString(R.string.incorrectNewPass), Style.INFO);
            return false;
        } else if (!pass1.equals(pass2)) {
            Crouton.showText(getActivity(), activity.getString(R.string.incorrectRepeat), Style.INFO);
            return false;
        }
        return true;
    }

    /**
     * Scans backwards and returns at the first character Character.isLowerCase accepts, which
     * includes any Unicode lowercase letter; an empty string gives false.
     */
    public boolean hasLowerCase(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isLowerCase(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same backward scan as hasLowerCase, using Character.isUpperCase; an empty string gives
     * false.
     */
    public boolean hasUpperCase(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isUpperCase(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only swaps the background between dark red and gray; the click listener stays attached
     * either way.
     */
    private void setupButton() {
        if (isButtonActive() && changePasswordButton != null) {
            changePasswordButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            changePasswordButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }
    }

    /**
     * Returns the content container found in setupViews, so it is null before onCreateView.
     */
    @Override
    protected View getContentView() {
        return contentLayout;
    }

    /**
     * Returns the progress container found in setupViews; likewise null until that has run.
     */
    @Override
    protected View getProgressView() {
        return progressLayout;
    }
}
