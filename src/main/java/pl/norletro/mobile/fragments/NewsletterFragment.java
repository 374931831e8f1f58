/*
 * Runs a newsletter signup form with email, first name and a consent checkbox. Every text or
 * checkbox change calls setupButton, which only switches the button between a red and a gray
 * background; the button stays clickable. A click rechecks the inputs and shows the first failure.
 * A valid form shows progress and sends a SubscribeNewsletterRequest through the SpiceManager,
 * using the market and language captured in onCreate. On success a tablet posts
 * NewsletterSignupEvent, while a phone opens NewsletterConfirmedActivity.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.NewsletterConfirmedActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.HideKeyboardEvent;
import pl.norletro.mobile.events.NewsletterSignupEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.Subscription;
import pl.norletro.mobile.requests.SubscribeNewsletterRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.KeyboardHelper;
import pl.norletro.mobile.utils.StringHelpers;
import pl.norletro.mobile.utils.TabletHelper;

public class NewsletterFragment extends BaseFragment {

    private View view;
    private int CURRENT_FRAGMENT = FilterFragment.NEWSLETTER;

    private ProgressBar progress = null;
    private Activity activity = null;
    private EditText emailEditText = null;
    private EditText firstNameEditText = null;
    private TextView languageTextView = null;

    /**
     * Captured once in onCreate, so a later change of market or language is not used until the
     * fragment is recreated.
     */
    private MarketOther marketOther = null;
    private Language language = null;

    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);

    //re-usable layouts
    private RelativeLayout contentLayout = null;
    /**
     * These two layouts are returned by getContentView and getProgressView for BaseFragment's
     * progress handling.
     */
    private LinearLayout progressLayout = null;

    private LinearLayout acceptNewsletterButtonLayout = null;

    private CheckBox permissionCheckbox = null;

    private SharedUserData userData = null;



    @Subscribe
    public void hideKeyboard(HideKeyboardEvent event){
        if ((activity != null) && (emailEditText != null || firstNameEditText!=null)) {
            KeyboardHelper.hideKeyboard(activity, emailEditText
                    .getWindowToken());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_newsletter__title;

        BusProvider.getInstance().register(this);
        activity = getActivity();
        contentManager.start(getActivity());
        userData = SharedUserData.getInstance(getActivity());

        language = userData.getLanguage();
        marketOther = userData.getMarketOther();
    }

    @Override
    public void onDestroy() {
        // Clearing activity makes later HideKeyboardEvents skip hideKeyboard's body.
        activity = null;
        BusProvider.getInstance().unregister(this);

        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_newsletter, null);
        setupViews();
        // Called after setupViews because it reads the fields bound there; it sets the initial
        // button background.
        setupButton();

        return view;
    }

    private void setupViews() {


        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_newsletter__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_newsletter__content);

        permissionCheckbox = (CheckBox) view.findViewById(R.id.fragment_newsletter__accept_checkbox);
        permissionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setupButton();
            }
        });


        acceptNewsletterButtonLayout = (LinearLayout)view.findViewById(R.id.fragment_newsletter__sign_up_for_newsletter_button);
        acceptNewsletterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order: consent, then email, then name, and only the first
                // failure is reported. With the box unchecked and a bad email, only the Crouton
                // info message appears.
                if (!permissionCheckbox.isChecked()) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_newsletter__msg_please_accept_permission), Style.INFO).show();
                } else {
                    if (!StringHelpers.isValidEmail(emailEditText.getText().toString())) {
                        emailEditText.setError(activity.getString(R.string.fragment_newsletter__msg_incorrect_email));
                    } else if (firstNameEditText.getText().toString().length() <= 1) {
                        firstNameEditText.setError(activity.getString(R.string.incorrectName));
                    } else {
                        // Progress is shown and old field errors are cleared before the request is
                        // sent.
                        showProgress(true);
                        emailEditText.setError(null);
                        firstNameEditText.setError(null);
                        contentManager.execute(new SubscribeNewsletterRequest(new Subscription(
                                        emailEditText.getText().toString(),
                                        marketOther.getMarketCode(),
                                        language.getLanguageCode(),
                                        userData.getCustomerId(),
                                        userData.getProfileId(),
                                        firstNameEditText.getText().toString()
                                )
                        ), new SubscriptionListener());
                    }
                }
            }
        });



        // The checkbox listener and both text watchers fire only on later user changes, so
        // setupButton never runs before all three inputs are bound.
        emailEditText= (EditText) view.findViewById(R.id.fragment_newsletter__email);
        emailEditText.addTextChangedListener(new TextWatcher() {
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


        firstNameEditText = (EditText) view.findViewById(R.id.fragment_newsletter__first_name);
        firstNameEditText.addTextChangedListener(new TextWatcher() {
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
    }


    /**
     * Applies the same three rules as the click handler, all of which must hold, but only changes
     * the button's background.
     */
    private void setupButton() {
        boolean isAllOk = true;
        if (!StringHelpers.isValidEmail(emailEditText.getText())){
            isAllOk = false;
        }

        if (firstNameEditText.getText().length()<=1){
            isAllOk = false;
        }

        if (!permissionCheckbox.isChecked()){
            isAllOk = false;
        }

        if (isAllOk){
            acceptNewsletterButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_darkred));
        }else{
            acceptNewsletterButtonLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_gray));
        }

    }



    @Override
    protected View getContentView() {
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }


    /**
     * Both callbacks end with showProgress(false), so the form is shown again after either
     * outcome.
     */
    private class SubscriptionListener extends GenericListener<Object>{
        @Override
        public void onError(SpiceException ex) {
        // A failed request shows its message as an error on the email field.
        emailEditText.setError(activity.getString(R.string.fragment_newsletter__msg_add_to_newsletter_failed));
            showProgress(false);
        }

        @Override
        public void onSuccess(Object o) {
            // On a tablet the confirmation fragment listening on the bus hides its overlay. On a
            // phone a separate activity opens, and the cast requires a MainActivity host.
            if (pl.norletro.mobile.utils.TabletHelper.isTablet(getActivity())){
                BusProvider.getInstance().post(new NewsletterSignupEvent());
            }else{
                Intent intent = new Intent(getActivity(), NewsletterConfirmedActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).noTrack = true;
            }
            showProgress(false);
        }
    }
}
