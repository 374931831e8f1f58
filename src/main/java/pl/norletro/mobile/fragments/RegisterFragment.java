/*
 * Collects an e-mail address, a password, its repeat and two permission checkboxes, validates
 * them, and sends a profile-creation request for the stored anonymous customer id. The market and
 * language read in onCreate decide both the button colour and whether a click sends anything.
 * isFormValid checks the fields in a fixed order and shows a Crouton message for the first
 * failure. RegisterListener hides progress and reports the outcome. On success it either posts
 * RegisterConfirmedEvent on tablets, or on phones opens RegisterConfirmedActivity and finishes
 * this activity.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.RegisterActivity;
import pl.norletro.mobile.activities.RegisterConfirmedActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.RegisterConfirmedEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.requests.CreateProfileRequestModel;
import pl.norletro.mobile.model.responses.CreateCustomerResponse;
import pl.norletro.mobile.requests.CreateProfileRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.ApplicationConst;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

public class RegisterFragment extends BaseFragment {

    private View view;

    /**
     * Kept from onCreate for getString calls in validation and the listener, and cleared in
     * onDestroy.
     */
    private Activity activity = null;
    /**
     * Read once in onCreate, as is language; if either is null the button stays gray and clicks
     * send nothing.
     */
    private MarketOther marketOther = null;
    private Language language = null;

    private TextView emailTextView;
    private TextView passwordTextView;
    private TextView passwordRepeatTextView;
    private LinearLayout registerButton;
    private CheckBox firstPermission;
    private CheckBox secondPermission;

    /**
     * Started in onCreate and told to stop in onDestroy; runs CreateProfileRequest.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);

    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;

    private SharedUserData userData = null;

    /**
     * nonAlphanumeric finds any character that is neither a letter nor a digit; nonLetter finds
     * any non-letter. Both are used with find() on the password.
     */
    private Pattern nonAlphanumeric = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
    /**
     * Without UNICODE_CASE these classes cover ASCII letters only, so an accented letter is
     * matched as a non-letter here even though Character.isLowerCase accepts it.
     */
    private Pattern nonLetter = Pattern.compile("[^a-z]", Pattern.CASE_INSENSITIVE);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_register__title;
        BusProvider.getInstance().register(this);

        activity = getActivity();

        contentManager.start(getActivity());

        userData = SharedUserData.getInstance(getActivity());
        language = userData.getLanguage();
        marketOther = userData.getMarketOther();
    }

    @Override
    public void onDestroy() {
        activity = null;
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_register, null);
        setupViews();
        setupButton();
        return view;
    }

    private void setupViews(){
        progressLayout =  (LinearLayout) view.findViewById(R.id.fragment_register__progress);
        contentLayout =  (RelativeLayout) view.findViewById(R.id.fragment_register__content);
        passwordTextView = (TextView) view.findViewById(R.id.fragment_registration__password);
        passwordRepeatTextView = (TextView) view.findViewById(R.id.fragment_registration__password_repeat);
        emailTextView = (TextView) view.findViewById(R.id.fragment_registration__email);

        registerButton = (LinearLayout) view.findViewById(R.id.fragment_register__register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only after validation passes and while the button is active
                // (a market and language are stored). Progress stays on until RegisterListener
                // reports back.
                if(isFormValid() && isButtonActive()){
                    showProgress(true);
                    CreateProfileRequestModel createProfileRequestModel = new CreateProfileRequestModel();
                    // The profile is attached to the stored anonymous user id, and the e-mail is
                    // sent as the user name.
                    createProfileRequestModel.setCustomerId(userData.getAnonymousUserId());
                    createProfileRequestModel.setPassword(passwordTextView.getText().toString());
                    createProfileRequestModel.setUserName(emailTextView.getText().toString());
                    // Service names and permissions come from ApplicationConst, not from the
                    // checkboxes, which only gate validation.
                    createProfileRequestModel.setServiceName(ApplicationConst.SERVICE_NAME_ARRAY);
                    createProfileRequestModel.setPermission(ApplicationConst.REGISTER_PERMISSIONS);
                    contentManager.execute(new CreateProfileRequest(
                            marketOther.getMarketCode(),
                            language.getLanguageCode(),
                            createProfileRequestModel
                    ),new RegisterListener());
                }
            }
        });

        firstPermission = (CheckBox) view.findViewById(R.id.fragment_register__first_permission);
        secondPermission = (CheckBox) view.findViewById(R.id.fragment_register__second_permission);

    }

    /**
     * Decides the button's background in setupButton; the click handler also sends nothing while
     * it is false.
     */
    private boolean isButtonActive(){
        if(marketOther != null && language != null) return true;
        return false;
    }

    /**
     * Checks run in this order: both permissions, e-mail format, password strength, then the
     * repeat. Only the first failure is shown, and the method then returns false.
     */
    private boolean isFormValid(){
        String pass1 = passwordTextView.getText().toString();
        String pass2 = passwordRepeatTextView.getText().toString();
        String mail = emailTextView.getText().toString();
        Matcher nonAlphanumericMatcher = nonAlphanumeric.matcher(pass1);
        Matcher nonLetterMatcher = nonLetter.matcher(pass1);

        if(!firstPermission.isChecked() || !secondPermission.isChecked()) {
            Crouton.showText(getActivity(), activity.getString(R.string.missTermsAcceptance), Style.INFO);
        } else if (!StringHelpers.isValidEmail(mail)){
            Crouton.showText(getActivity(), activity.getString(R.string.fragment_register__incorrect_email), Style.INFO);
        } else if (pass1.length() < 6 || mail.equals(pass1) || (!hasLowerCase(pass1) || !hasUpperCase(pass1)) && !pass1.matches(".*\\d.*") && !nonAlphanumericMatcher.find() && !nonLetterMatcher.find()) {
            Crouton.showText(getActivity(), activity.getString(R.string.incorrectNewPass), Style.INFO);
        } else if(!pass1.equals(pass2)) {
            Crouton.showText(getActivity(), activity.getString(R.string.incorrectRepeat), Style.INFO);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Scans from the last character back and returns on the first lower-case one; an empty string
     * gives false.
     */
    public boolean hasLowerCase(String text) {
        int index = text.length() - 1;
        while (index >= 0) {
            if (Character.isLowerCase(text.charAt(index))) {
                return true;
            }
            index--;
        }
        return false;
    }

    /**
     * Mirrors hasLowerCase with Character.isUpperCase; an empty string gives false.
     */
    public boolean hasUpperCase(String text) {
        int index = text.length() - 1;
        while (index >= 0) {
            if (Character.isUpperCase(text.charAt(index))) {
                return true;
            }
            index--;
        }
        return false;
    }

    /**
     * Called after setupViews in onCreateView, so registerButton is already looked up; red marks
     * an active button, gray an inactive one.
     */
    private void setupButton(){
        if(isButtonActive() && registerButton != null) {
            registerButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            registerButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }
    }

    @Override
    protected View getContentView(){
        return contentLayout;
    }

    @Override
    protected View getProgressView(){
        return progressLayout;
    }

    private class RegisterListener extends GenericListener<CreateCustomerResponse>{

        @Override
        public void onError(SpiceException e) {
            if (getActivity() != null){
                // Either of the two error codes checked here shows registrationFail, and any other
                // error shows registrationError. The getActivity check skips all UI work once the
                // fragment is detached.
                if(RequestHelper.getError(e).checkError(2079) || RequestHelper.getError(e).checkError(2056)){
                    Crouton.showText(getActivity(), activity.getString(R.string.registrationFail), Style.ALERT);
                } else {
                    Crouton.showText(getActivity(), activity.getString(R.string.registrationError), Style.ALERT);
                }
                // Progress is hidden after the message, and only while the fragment is attached.
                showProgress(false);
            }
        }

        @Override
        public void onSuccess(CreateCustomerResponse createCustomerResponse) {
            if (getActivity() != null){
                showProgress(false);
                if(TabletHelper.isTablet(getActivity())) {
                    // On tablets this fragment stays in place, and RegisterConfirmedFragment hides
                    // its empty view when this event arrives.
                    BusProvider.getInstance().post(new RegisterConfirmedEvent());
                } else {
                    Intent intent = new Intent(getActivity(), RegisterConfirmedActivity.class);
                    startActivity(intent);

                    ((RegisterActivity)getActivity()).noTrack = true;
                    // On phones the confirmation screen replaces the registration activity;
                    // noTrack is set on that activity before it finishes.
                    getActivity().finish();
                }
            }
        }
    }

}
