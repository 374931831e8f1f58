/*
 * Runs the login screen: it reads the email and password fields, sends them as a LoginRequest
 * through a RoboSpice SpiceManager, and handles the reply in the inner LoginListener. The
 * SpiceManager and the bus registration are opened in onCreate and closed in onDestroy, and
 * requests can only be sent between those calls. Text watchers on both fields call setupButton on
 * every change, so the button colour always follows the same length rule (isButtonActive) that
 * gates the click. A "FirstRun" boolean in the fragment arguments hides the remind and register
 * links and makes a successful login post a FirstRunEvent. On success the user is saved in
 * SharedUserData, then either the MainActivity host switches screens or any other host activity is
 * finished.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.RegisterActivity;
import pl.norletro.mobile.activities.RemindActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FirstRunEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.User;
import pl.norletro.mobile.model.requests.LoginRequestModel;
import pl.norletro.mobile.requests.LoginRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.KeyboardHelper;
import pl.norletro.mobile.utils.StringHelpers;

public class LoginFragment extends BaseFragment {
    /**
     * Cached in onCreate and cleared in onDestroy; string lookups in the listener and in
     * isFormValid go through this field.
     */
    private Activity activity = null;
    /**
     * Read once from SharedUserData in onCreate, like language below; while either is null,
     * isButtonActive returns false and no login request can be sent.
     */
    private MarketOther marketOther = null;
    private Language language = null;
    /**
     * Bound to the activity by start in onCreate and released by shouldStop in onDestroy; the
     * login click executes requests only between these two calls.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    private SharedUserData userData = null;

    private TextView remindButton;
    private View view;
    private TextView passwordTextView;
    private TextView emailTextView;
    private LinearLayout loginButton;
    private LinearLayout registerButton;
    private LinearLayout facebookLogin;
    private LinearLayout twitterLogin;
    private LinearLayout linkedInLogin;
    private LinearLayout googlePlusLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentTitle = R.string.fragment_login__title;
        // Unregistered again in onDestroy, so the fragment is never left subscribed after it is
        // destroyed.
        BusProvider.getInstance().register(this);
        activity = getActivity();
        contentManager.start(getActivity());

        userData = SharedUserData.getInstance(this.getActivity());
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied; the container argument is not used.
        view = inflater.inflate(R.layout.fragment_login, null);
        // setupViews must run first because setupButton reads loginButton; the setupButton call
        // then paints the initial colour before the user has typed anything.
        setupViews();
        setupButton();
        return this.view;
    }

    private void setupViews() {
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_login__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_login__content);
        passwordTextView = (TextView) view.findViewById(R.id.fragment_login__password);
        // Every keystroke in either field re-runs setupButton, so the button turns dark red as
        // soon as both fields reach six characters.
        passwordTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setupButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        emailTextView = (TextView) view.findViewById(R.id.fragment_login__email);
        emailTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setupButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        loginButton = (LinearLayout) view.findViewById(R.id.fragment_login__login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden on every click, even when the checks below reject the
                // input.
                KeyboardHelper.hideKeyboard(getActivity(), passwordTextView.getWindowToken());

                if (isButtonActive() && isFormValid()) {
                    // Switches to the progress view; onError switches back, while onSuccess leaves
                    // it because the screen changes or the activity finishes.
                    showProgress(true);
                    LoginRequestModel loginRequestModel = new LoginRequestModel();
                    loginRequestModel.setUserName(emailTextView.getText().toString());
                    loginRequestModel.setPassword(passwordTextView.getText().toString());
                    // The same fixed client and service identifiers are sent with every login.
                    loginRequestModel.setClient("ANDROID");
                    loginRequestModel.setServiceName("PORTAL");
                    // LoginListener receives the User or the SpiceException for this request.
                    contentManager.execute(new LoginRequest(loginRequestModel), new LoginListener());
                }
            }
        });

        remindButton = (TextView) view.findViewById(R.id.fragment_login__remind_button);
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemind();
            }
        });
        registerButton = (LinearLayout) view.findViewById(R.id.fragment_login__register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });
        facebookLogin = (LinearLayout) view.findViewById(R.id.fragment_login__facebook_login);
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notImplemented();
            }
        });
        twitterLogin = (LinearLayout) view.findViewById(R.id.fragment_login__twitter_login);
        twitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notImplemented();
            }
        });
        linkedInLogin = (LinearLayout) view.findViewById(R.id.fragment_login__linkedin_login);
        linkedInLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notImplemented();
            }
        });

        googlePlusLogin = (LinearLayout) view.findViewById(R.id.fragment_login__google_plus_login);
        googlePlusLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notImplemented();
            }
        });
        // Requires the fragment to have an arguments bundle; a missing "FirstRun" key counts as
        // false, so both links are shown.
        if (!getArguments().getBoolean("FirstRun", false)) {
            remindButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
        } else {
            remindButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            // Clears the flag only in the host activity's intent; this fragment's arguments still
            // hold true, so onSuccess still posts FirstRunEvent.
            getActivity().getIntent().putExtra("FirstRun", false);
        }
    }

    /**
     * Shared by all four social login buttons: a dialog with a single OK button that the back key
     * cannot dismiss.
     */
    private void notImplemented() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("OK", null);
        builder.setMessage("Not implemented yet");
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Hands the base class the form layout; getProgressView below supplies the matching spinner
     * layout.
     */
    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    /**
     * Both callbacks return early when getActivity() is null, which happens when the response
     * arrives after the fragment has been detached.
     */
    private class LoginListener extends GenericListener<User> {
        @Override
        public void onError(SpiceException ex) {
            if (getActivity() == null) {
                return;
            }
            // Showing the form again lets the user correct the input and retry.
            showProgress(false);
            // 2079: the account has not been activated
            if (RequestHelper.getError(ex).checkError(2079)) {
                Crouton.showText(getActivity(), activity.getString(R.string.inactiveAccount), Style.ALERT);
            } else {
                // Every error that does not carry code 2079 gets the generic incorrect-login
                // message.
                Crouton.showText(getActivity(), activity.getString(R.string.fragment_login__incorrect_login), Style.INFO);
            }
        }

        @Override
        public void onSuccess(User user) {
            if (getActivity() == null) {
                return;
            }
            // The user is stored before the events below are posted and before the screen changes.
            userData.saveUser(user);
            // Reads the fragment's own arguments, which the intent change in setupViews does not
            // affect.
            if (getArguments().getBoolean("FirstRun", false)) {
                BusProvider.getInstance().post(new FirstRunEvent());
            }

            // Inside MainActivity a successful login switches to the start screen and refreshes
            // the allowed menu items. In any other host the activity is simply closed.
            if (getActivity() instanceof MainActivity) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.START));
                ((MainActivity) getActivity()).setAllowedItems();
                ((MainActivity) getActivity()).setAllowedItems(userData);
            } else {
                getActivity().finish();
            }
        }
    }

    private boolean isButtonActive() {
        return marketOther != null
                && language != null
                && emailTextView.getText().toString().length() >= 6
                && passwordTextView.getText().toString().length() >= 6;
    }

    /**
     * Only the email format is validated, and the user is told why through a crouton; the password
     * has no rule beyond the six-character minimum in isButtonActive.
     */
    private boolean isFormValid() {
        boolean result = true;
        if (!StringHelpers.isValidEmail(emailTextView.getText().toString())) {
            result = false;
            Crouton.showText(getActivity(), activity.getString(R.string.fragment_login__incorrect_email), Style.INFO);
        }
        return result;
    }

    /**
     * Dark red marks a form that the click handler will submit; gray marks one it will ignore.
     */
    private void setupButton() {
        if (isButtonActive() && loginButton != null) {
            loginButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            loginButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }
    }

    /**
     * Sets noTrack on the host after launching the remind screen; the cast requires the host to be
     * a MainActivity.
     */
    private void openRemind() {
        Intent intent = new Intent(activity, RemindActivity.class);
        startActivity(intent);
        ((MainActivity) getActivity()).noTrack = true;
    }

    /**
     * Same pattern as openRemind, but for the registration screen; the host must again be a
     * MainActivity.
     */
    private void openRegister() {
        Intent intent = new Intent(activity, RegisterActivity.class);
        startActivity(intent);
        ((MainActivity) getActivity()).noTrack = true;
    }
}
