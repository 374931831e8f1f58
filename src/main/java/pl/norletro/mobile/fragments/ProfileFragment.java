/*
 * Runs the customer profile screen: it loads the customer's details with a SpiceManager request,
 * copies them into a form, and lets the user switch between a read-only mode and an edit mode from
 * the options menu. In edit mode the save button checks only the sections that are visible, then
 * sends one customer update plus one request per visible address, phone or card section. The
 * responses are counted through requestCount and error, and the details are reloaded once the last
 * one returns. Picker results from FilterActivity come back as Otto bus events to getFilters,
 * which fillView also calls directly to preset those fields. onCreate must start the SpiceManager
 * and register on the bus before any request or event, and setupViews must run before setState,
 * because both state methods use the view fields.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.ChangePasswordActivity;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.FrequentFlyerList;
import pl.norletro.mobile.data.statics.UserTitleList;
import pl.norletro.mobile.dialogs.ConfirmFragment;
import pl.norletro.mobile.events.ConfirmEvent;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Country;
import pl.norletro.mobile.model.CustomerAddress;
import pl.norletro.mobile.model.CustomerDetails;
import pl.norletro.mobile.model.CustomerFrequentFlyer;
import pl.norletro.mobile.model.CustomerPhoneNumber;
import pl.norletro.mobile.model.Dictionary;
import pl.norletro.mobile.model.FrequentFlyer;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.UserTitle;
import pl.norletro.mobile.model.requests.CustomerUpdateRequestModel;
import pl.norletro.mobile.model.requests.PermissionRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.requests.DeleteAddressRequest;
import pl.norletro.mobile.requests.DeleteCustomerRequest;
import pl.norletro.mobile.requests.DeleteFrequentFlyerRequest;
import pl.norletro.mobile.requests.DeletePhoneNumberRequest;
import pl.norletro.mobile.requests.GetCustomerDetailsRequest;
import pl.norletro.mobile.requests.UpdateCustomerAddressRequest;
import pl.norletro.mobile.requests.UpdateCustomerPhoneRequest;
import pl.norletro.mobile.requests.UpdateCustomerRequest;
import pl.norletro.mobile.requests.UpdateFrequentFlyerRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.ApplicationConst;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.StringHelpers;

public class ProfileFragment extends BaseFragment {

    /**
     * Target ids sent to FilterActivity and matched in getFilters. They only have to differ from
     * each other.
     */
    private static final int CURRENT_FRAGMENT = FilterFragment.EDIT_PROFILE;

    private static final int CURRENT_FRAGMENT_ADDRESS = FilterFragment.EDIT_PROFILE_ADDRESS;

    private static final int CURRENT_FRAGMENT_PHONE = FilterFragment.EDIT_PROFILE_PHONE;

    /**
     * Values held in state. NORMAL shows plain read-only fields and the delete-profile link. EDIT
     * styles the fields as inputs and pickers, and shows the save button and the permission boxes.
     */
    private static final int NORMAL = 0;

    private static final int EDIT = 1;

    /**
     * Set in onCreate and cleared in onDestroy. GetCustomerDetailsListener.onError reads its
     * strings from this reference.
     */
    private Activity activity = null;

    /**
     * Read once in onCreate together with language. isButtonActive uses only these two values, and
     * only to choose the save button's background.
     */
    private MarketOther marketOther = null;

    private Language language = null;

    /**
     * Every request on this screen goes through this manager. It is started in onCreate, before
     * the first execute, and stopped with shouldStop in onDestroy.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);

    private RelativeLayout contentLayout = null;

    private LinearLayout progressLayout = null;

    private LinearLayout editButton = null;

    private SharedUserData userData = null;

    /**
     * Starts as true because the first load begins at once. showProgress compares against this
     * flag before it calls BaseFragment.
     */
    private boolean progressState = true;

    /**
     * Number of update requests from one save that have not answered yet. The save handler
     * increments it before each execute, and each UpdateCustomerListener callback decrements it.
     */
    private int requestCount = 0;

    /**
     * Country picked for the address. It is null until the user picks one or fillView matches the
     * stored country code. The address delete link resets it to null.
     */
    private Country addressCountry = null;

    private Country phoneCountry = null;

    /**
     * Frequent-flyer program picked for the card. Its key becomes the card prefix and its value
     * the program name in the save request. The card delete link resets it to null.
     */
    private Dictionary frequentFlyer = null;

    /**
     * Set to true by any failed update in the current batch. The save handler resets it before
     * sending. UpdateCustomerListener reads it only when the last response arrives.
     */
    private boolean error = false;

    private EditText emailEditText;

    private EditText userTitleEditText;

    private EditText nameEditText;

    private EditText lastnameEditText;

    private EditText cardLineEditText;

    private EditText cardNumberEditText;

    /**
     * Last details loaded from the server. It stays null until the first load succeeds, so
     * onCreateView calls loadData only while it is null. A recreated view is refilled from this
     * cached copy instead.
     */
    private CustomerDetails customerDetails;

    private EditText addressStreetTextView;

    private EditText addressCountryTextView;

    private EditText addressCodeTextView;

    private EditText addressCityTextView;

    private TextView addressDeleteTextView;

    private EditText phoneCountryTextView;

    private EditText phoneNumberTextView;

    /**
     * Title picked by the user or matched from the stored salutation in fillView. Its symbol is
     * sent only when it is not null.
     */
    private UserTitle salutation;

    private View view;

    private View changePassword;

    private TextView deleteProfileTextView;

    private TextView deleteCardTextView;

    private TextView deletePhoneTextView;

    private TextView deleteAddressTextView;

    private TextView deletePersonalDataTextView;

    /**
     * Each section has a container and an add button. Whether a container is visible decides
     * whether its fields are validated and whether its update request is sent.
     */
    private View addressContainer;

    private View addressAdd;

    private View cardContainer;

    private View cardAdd;

    private View phoneContainer;

    private View phoneAdd;

    private View personalDataContainer;

    private View personalDataAdd;

    private CheckBox addressPermission;

    private CheckBox phonePermission;

    private CheckBox personalDataPermission;

    private CheckBox cardPermission;

    /**
     * Stays null until onCreateOptionsMenu runs. setState may run before that, which is why it
     * checks for null.
     */
    private Menu menu;

    private int state;

    /**
     * Handles the dialog result for deleting the profile. Only event id 0, the id the
     * delete-profile link gives ConfirmFragment, starts the deletion; confirm events with any
     * other id are ignored.
     */
    @Subscribe
    public void getConfirmation(final ConfirmEvent event) {

        if (event.getEventId() == 0) {

            showProgress(true);
            // DeleteCustomerListener handles the result and clears the login on success.
            contentManager.execute(new DeleteCustomerRequest(userData.getUser()), new DeleteCustomerListener());

        }
    }

    /**
     * Receives picker results from the bus. fillView also calls it directly, so a stored value and
     * a user pick set the field in the same way. The cast below requires the host activity to be
     * an OrientationFragmentActivity.
     */
    @Subscribe
    public void getFilters(final FilterableSelectedEvent event) {

        trackEnabled = false;
        ((OrientationFragmentActivity) getActivity()).noTrack = true;

        // The target together with the type of the picked item chooses the field. CURRENT_FRAGMENT
        // serves both the title and the card program, which are told apart by class (UserTitle or
        // Dictionary). The address and the phone both receive a Country, so they are told apart by
        // target.
        if (event.getTarget() == CURRENT_FRAGMENT && event.getFilterable() instanceof UserTitle) {
            salutation = (UserTitle) event.getFilterable();
            userTitleEditText.setText(event.getFilterable().getName());
        }

        if (event.getTarget() == CURRENT_FRAGMENT_ADDRESS && event.getFilterable() instanceof Country) {
            addressCountry = (Country) event.getFilterable();
            addressCountryTextView.setText(event.getFilterable().getName());
        }

        if (event.getTarget() == CURRENT_FRAGMENT_PHONE && event.getFilterable() instanceof Country) {
            phoneCountry = (Country) event.getFilterable();
            phoneCountryTextView.setText(event.getFilterable().getName());
        }

        if (event.getTarget() == CURRENT_FRAGMENT && event.getFilterable() instanceof Dictionary) {
            frequentFlyer = (Dictionary) event.getFilterable();
            cardLineEditText.setText(event.getFilterable().getName());
        }

    }

    /**
     * The bus stays registered from here until onDestroy. Events that arrive while the fragment
     * exists are delivered to getFilters and getConfirmation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        fragmentTitle = R.string.fragment_profile__title;

        BusProvider.getInstance().register(this);

        activity = this.getActivity();

        // Must be started before loadData or any other execute call on this manager.
        contentManager.start(getActivity());
        userData = SharedUserData.getInstance(getActivity());

        language = userData.getLanguage();
        marketOther = userData.getMarketOther();

        setHasOptionsMenu(true);

    }

    /**
     * Nulls activity and stops the request manager. The listeners check getActivity() for null
     * before they touch the UI.
     */
    @Override
    public void onDestroy() {

        activity = null;

        BusProvider.getInstance().unregister(this);

        contentManager.shouldStop();
        super.onDestroy();

    }

    /**
     * Builds the view in a fixed order. The fields are looked up first, then the button is styled,
     * then NORMAL mode is applied, because setState uses the fields and fills them from
     * customerDetails if it is already loaded.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_profile, null);

        setupViews();
        setupButton();
        setState(NORMAL);

        // progressState starts as true, so the showProgress(true) call inside loadData does not
        // reach BaseFragment. This line therefore makes the progress layout visible directly on
        // first creation.
        if (progressState) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (customerDetails == null) {
            loadData();
        }

        return view;

    }

    /**
     * Starts a details request. On success, GetCustomerDetailsListener stores the result, returns
     * to NORMAL mode, refills the form and hides the progress.
     */
    private void loadData() {

        showProgress(true);
        contentManager.execute(new GetCustomerDetailsRequest(userData.getUser()), new GetCustomerDetailsListener());

    }

    /**
     * Calls BaseFragment only when the requested state differs from the last one, but always
     * records it. For example, two calls of showProgress(true) in a row reach super only once.
     */
    @Override
    public void showProgress(final boolean state) {

        if (state != progressState) {
            super.showProgress(state);
        }
        progressState = state;

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.menu_profile, menu);
        // Kept so that setState can change the edit item's title between the edit and cancel
        // labels.
        this.menu = menu;

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only the edit item is handled here. In every case the result comes from super.
        switch (item.getItemId()) {

            case R.id.menu_edit: {
                switchState();
                break;
            }

            default:
                break;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Toggles the mode. Leaving EDIT through the menu acts as a cancel, because setState(NORMAL)
     * refills every field from customerDetails and drops unsaved input.
     */
    private void switchState() {

        if (state == EDIT) {
            setState(NORMAL);
        } else if (state == NORMAL) {
            setState(EDIT);
        }

    }

    /**
     * In NORMAL mode, earlier validation errors are cleared and the form is refilled from the
     * loaded details. EDIT mode only changes the menu title. Both modes then restyle the fields
     * through setupState.
     */
    private void setState(final int state) {

        this.state = state;
        if (state == NORMAL) {

            clearErrors();
            if (menu != null) {
                menu.findItem(R.id.menu_edit).setTitle(this.getString(R.string.menu_edit));
            }

            if (customerDetails != null) {
                fillView();
            }

        } else if (state == EDIT) {

            if (menu != null) {
                menu.findItem(R.id.menu_edit).setTitle(this.getString(R.string.menu_edit_cancel));
            }

        }

        setupState();

    }

    /**
     * Any state other than NORMAL or EDIT changes no views.
     */
    private void setupState() {

        if (state == NORMAL) {
            applyNormalState();
        }

        if (state == EDIT) {
            applyEditState();
        }

    }

    /**
     * Makes all twelve fields read-only and hides the save button and the permission boxes. The
     * delete links for the card, phone and address sections are not changed here; fillView sets
     * them for each section.
     */
    private void applyNormalState() {

        applyNormalState(emailEditText);
        applyNormalState(userTitleEditText);
        applyNormalState(nameEditText);
        applyNormalState(cardLineEditText);
        applyNormalState(lastnameEditText);
        applyNormalState(cardNumberEditText);
        applyNormalState(addressStreetTextView);
        applyNormalState(addressCodeTextView);
        applyNormalState(addressCityTextView);
        applyNormalState(addressCountryTextView);
        applyNormalState(phoneCountryTextView);
        applyNormalState(phoneNumberTextView);

        // The personal-data delete link is hidden in both modes and has no click listener.
        deletePersonalDataTextView.setVisibility(View.GONE);
        deleteProfileTextView.setVisibility(View.VISIBLE);

        editButton.setVisibility(View.GONE);
        addressPermission.setVisibility(View.GONE);
        phonePermission.setVisibility(View.GONE);
        personalDataPermission.setVisibility(View.GONE);
        cardPermission.setVisibility(View.GONE);

    }

    /**
     * Country, title and program fields become tap-to-pick dropdowns, and free-text fields become
     * editable. The email field is not in either list, so it keeps the read-only style from the
     * NORMAL setup that onCreateView always applies first.
     */
    private void applyEditState() {

        applyDropdownState(addressCountryTextView);
        applyDropdownState(phoneCountryTextView);
        applyDropdownState(userTitleEditText);
        applyDropdownState(cardLineEditText);

        applyEditState(addressStreetTextView);
        applyEditState(addressCodeTextView);
        applyEditState(addressCityTextView);
        applyEditState(nameEditText);
        applyEditState(lastnameEditText);
        applyEditState(cardNumberEditText);
        applyEditState(phoneNumberTextView);

        // The delete links are hidden during editing. They come back only when fillView runs on
        // the return to NORMAL mode.
        deletePersonalDataTextView.setVisibility(View.GONE);
        deleteCardTextView.setVisibility(View.GONE);
        deleteProfileTextView.setVisibility(View.GONE);
        deletePhoneTextView.setVisibility(View.GONE);
        deleteAddressTextView.setVisibility(View.GONE);

        editButton.setVisibility(View.VISIBLE);
        addressPermission.setVisibility(View.VISIBLE);
        phonePermission.setVisibility(View.VISIBLE);
        personalDataPermission.setVisibility(View.VISIBLE);
        cardPermission.setVisibility(View.VISIBLE);

    }

    /**
     * setBackgroundDrawable can replace the view's padding with the drawable's padding. The left
     * padding is therefore set again to 20 pixels afterwards, and the other sides are kept as they
     * are.
     */
    private void applyDropdownState(final EditText editText) {

        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_background_holo_light));
        editText.setPadding(20, editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
        editText.setClickable(true);
        // The field cannot take focus, so a tap raises a click instead of opening the keyboard.
        // The click listener then starts FilterActivity.
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);

    }

    private void applyEditState(final EditText editText) {

        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_light));
        editText.setPadding(20, editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
        editText.setClickable(true);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);

    }

    /**
     * Removing the background takes away the input styling. Because the field is no longer
     * clickable, the picker listeners, which check isClickable, do nothing in NORMAL mode.
     */
    private void applyNormalState(final EditText editText) {

        editText.setBackgroundDrawable(null);
        editText.setPadding(20, editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
        editText.setClickable(false);
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);

    }

    /**
     * Looks up every view in the inflated layout and attaches its listeners. It must run after
     * view is set in onCreateView.
     */
    private void setupViews() {

        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_profile__progress);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_profile__content);

        addressPermission = (CheckBox) view.findViewById(R.id.fragment_profile__address_permission);
        phonePermission = (CheckBox) view.findViewById(R.id.fragment_profile__phone_permission);
        personalDataPermission = (CheckBox) view.findViewById(R.id.fragment_profile__personal_data_permission);
        cardPermission = (CheckBox) view.findViewById(R.id.fragment_profile__card_permission);

        changePassword = view.findViewById(R.id.fragment_profile__change_password);
        changePassword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                final Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);

            }

        });

        editButton = (LinearLayout) view.findViewById(R.id.fragment_profile__change_button);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Errors left from an earlier attempt are cleared first, so only the problems
                // found in this attempt are shown.
                clearErrors();

                boolean formError = false;

                // Sections are validated only when their container is visible. A hidden section
                // can neither block the save nor add a request.
                if (personalDataContainer.getVisibility() == View.VISIBLE) {

                    if (!personalDataPermission.isChecked()) {
                        personalDataPermission.setError(getActivity().getString(R.string.missTermsAcceptance));
                        formError = true;
                    }

                    if (nameEditText.getText().toString().length() > 25) {
                        nameEditText.setError(getActivity().getString(R.string.incorrectName));
                        formError = true;
                    }

                    // The two names are limited together. For example, a first name of 25
                    // characters and a last name of 29 characters gives 54, which is over 53, so
                    // the error is placed on the last-name field.
                    if (nameEditText.getText().toString().length() + lastnameEditText.getText().toString().length() > 53) {
                        lastnameEditText.setError(getActivity().getString(R.string.incorrectSurname));
                        formError = true;
                    }

                }

                if (addressContainer.getVisibility() == View.VISIBLE) {

                    if (!addressPermission.isChecked()) {
                        addressPermission.setError(getActivity().getString(R.string.missTermsAcceptance));
                        formError = true;
                    }

                    if (addressCityTextView.getText().toString().equals("")) {
                        addressCityTextView.setError(getActivity().getString(R.string.missField));
                        formError = true;
                    }

                    // The empty check comes first and uses an else-if, so one code gets only one
                    // message. For example, "" gives missField, and "12" gives incorrectZipCode.
                    if (addressCodeTextView.getText().toString().equals("")) {
                        addressCodeTextView.setError(getActivity().getString(R.string.missField));
                        formError = true;
                    } else if (addressCodeTextView.getText().toString().length() < 3) {
                        addressCodeTextView.setError(getActivity().getString(R.string.incorrectZipCode));
                        formError = true;
                    }

                }

                if (phoneContainer.getVisibility() == View.VISIBLE) {

                    if (!phonePermission.isChecked()) {
                        phonePermission.setError(getActivity().getString(R.string.missTermsAcceptance));
                        formError = true;
                    }

                    // The phone country is null when it was never picked or when the phone delete
                    // link cleared it.
                    if (phoneCountry == null) {
                        phoneCountryTextView.setError(getActivity().getString(R.string.missField));
                        formError = true;
                    }

                    // The length check is evaluated first, so substring(0, 1) is reached only for
                    // numbers of three or more characters. For example, "12" fails as too short,
                    // and "0123" fails because of the leading zero.
                    if (phoneNumberTextView.getText().toString().length() < 3 || phoneNumberTextView.getText().toString().substring(0, 1).equals("0")) {
                        phoneNumberTextView.setError(getActivity().getString(R.string.incorrectMobileNumber));
                        formError = true;
                    }

                }

                if (cardContainer.getVisibility() == View.VISIBLE) {

                    if (!cardPermission.isChecked()) {
                        cardPermission.setError(getActivity().getString(R.string.missTermsAcceptance));
                        formError = true;
                    }

                    if (frequentFlyer == null) {
                        cardLineEditText.setError(getActivity().getString(R.string.missField));
                        formError = true;
                    }

                    if (cardNumberEditText.getText().toString().length() > 30) {
                        cardNumberEditText.setError(getActivity().getString(R.string.incorrectCardNumber));
                        formError = true;
                    }

                    // A number is either empty or over 30 characters, never both, so at most one
                    // of these two errors appears.
                    if (cardNumberEditText.getText().toString().equals("")) {
                        cardNumberEditText.setError(getActivity().getString(R.string.missField));
                        formError = true;
                    }

                }

                // If any check failed, a single info message is shown and no request is sent.
                if (formError) {

                    Crouton.showText(getActivity(), getActivity().getString(R.string.profileFormError), Style.INFO);

                } else {

                    // A new batch starts here. The progress stays visible until
                    // UpdateCustomerListener sees requestCount fall to zero.
                    showProgress(true);
                    error = false;

                    final CustomerUpdateRequestModel customerUpdateRequestModel = new CustomerUpdateRequestModel();
                    customerUpdateRequestModel.setFirstName(nameEditText.getText().toString());
                    customerUpdateRequestModel.setLastName(lastnameEditText.getText().toString());
                    customerUpdateRequestModel.setLanguageCode(userData.getLanguage().getLanguageCode());
                    customerUpdateRequestModel.setMarketCode(userData.getMarketOther().getMarketCode());
                    customerUpdateRequestModel.setId(userData.getCustomerId());
                    customerUpdateRequestModel.setPermissions(ApplicationConst.UPDATE_PROFILE_PERMISSIONS);
                    if (salutation != null) {
                        customerUpdateRequestModel.setSalutation(salutation.getSymbol());
                    }
                    // The customer update is always sent, even when the personal-data container is
                    // hidden. For example, with address and phone visible and the card hidden,
                    // requestCount goes from 0 to 3, and the third response to arrive decides the
                    // outcome.
                    requestCount++;
                    contentManager.execute(new UpdateCustomerRequest(userData.getProfileId(), customerUpdateRequestModel, userData.getUser()
                            .getToken(), userData.getUser().getCustomerId()), new UpdateCustomerListener());

                    // customerDetails is used here without a null check, so this path expects the
                    // details to be loaded. The stored address object is updated in place so that
                    // the fields it already holds are kept. A new object is used only when no
                    // address is stored.
                    CustomerAddress customerAddress = customerDetails.getAddress();
                    if (customerAddress == null) {
                        customerAddress = new CustomerAddress();
                    }

                    customerAddress.setCity(addressCityTextView.getText().toString());
                    customerAddress.setPostalCode(addressCodeTextView.getText().toString());
                    customerAddress.setStreet(addressStreetTextView.getText().toString());
                    customerAddress.setPermission(ApplicationConst.UPDATE_PROFILE_PERMISSIONS);
                    // If no country was picked, the country code already in the object stays as it
                    // is.
                    if (addressCountry != null) {
                        customerAddress.setCountryCode(addressCountry.getCode());
                    }
                    customerAddress.setPrimary(true);
                    customerAddress.setCustomerId(userData.getCustomerId());

                    CustomerPhoneNumber customerPhoneNumber = customerDetails.getPhone();
                    if (customerPhoneNumber == null) {
                        customerPhoneNumber = new CustomerPhoneNumber();
                    }

                    if (phoneCountry != null) {
                        customerPhoneNumber.setCountryPrefix(phoneCountry.getPhonePrefix());
                    }
                    customerPhoneNumber.setPermission(ApplicationConst.UPDATE_PROFILE_PERMISSIONS);
                    customerPhoneNumber.setPrimary(true);
                    customerPhoneNumber.setPhoneNumber(phoneNumberTextView.getText().toString());
                    customerPhoneNumber.setCustomerId(userData.getCustomerId());

                    // All three section models are built here, but each is sent below only when
                    // its container is visible.
                    CustomerFrequentFlyer customerFrequentFlyer = customerDetails.getFrequentFlyer();
                    if (customerFrequentFlyer == null) {
                        customerFrequentFlyer = new CustomerFrequentFlyer();
                    }

                    customerFrequentFlyer.setPermission(ApplicationConst.UPDATE_PROFILE_PERMISSIONS);
                    customerFrequentFlyer.setCustomerId(userData.getCustomerId());
                    customerFrequentFlyer.setCardNumber(cardNumberEditText.getText().toString());
                    // When the program came from fillView, the key is the program code and the
                    // value is its name, as built from FrequentFlyerList.
                    if (frequentFlyer != null) {
                        customerFrequentFlyer.setCardPrefix(frequentFlyer.getKey());
                        customerFrequentFlyer.setProgramName(frequentFlyer.getValue());
                    }
                    customerFrequentFlyer.setDefault(true);

                    if (addressContainer.getVisibility() == View.VISIBLE) {
                        requestCount++;
                        contentManager.execute(new UpdateCustomerAddressRequest(userData.getProfileId(), customerAddress, userData.getUser()
                                .getToken()), new UpdateCustomerListener());
                    }

                    if (phoneContainer.getVisibility() == View.VISIBLE) {
                        requestCount++;
                        contentManager.execute(new UpdateCustomerPhoneRequest(userData.getProfileId(), customerPhoneNumber, userData.getUser()
                                .getToken()), new UpdateCustomerListener());
                    }

                    if (cardContainer.getVisibility() == View.VISIBLE) {
                        requestCount++;
                        contentManager.execute(new UpdateFrequentFlyerRequest(userData.getProfileId(), customerFrequentFlyer, userData.getUser()
                                .getToken()), new UpdateCustomerListener());
                    }
                }

            }

        });

        emailEditText = (EditText) view.findViewById(R.id.fragment_profile__email);
        userTitleEditText = (EditText) view.findViewById(R.id.fragment_profile__user_title);
        // Opens the picker with the target CURRENT_FRAGMENT. The chosen title comes back through
        // getFilters as a UserTitle event.
        userTitleEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                // Does nothing in NORMAL mode, because applyNormalState made the field
                // unclickable.
                if (view.isClickable()) {

                    final Intent intent = new Intent(getActivity(), FilterActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putInt("state", 4);
                    extras.putInt("target", CURRENT_FRAGMENT);
                    intent.putExtras(extras);
                    startActivity(intent);
                }

            }

        });

        nameEditText = (EditText) view.findViewById(R.id.fragment_profile__name);
        lastnameEditText = (EditText) view.findViewById(R.id.fragment_profile__last_name);

        // Adds the letters-and-spaces filter after any filters the field already has, so those
        // filters remain in effect.
        lastnameEditText.setFilters(ArrayUtils.addAll(lastnameEditText.getFilters(), new InputFilter[]{filter}));

        cardLineEditText = (EditText) view.findViewById(R.id.fragment_profile__card_line);
        cardLineEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                if (view.isClickable()) {

                    final Intent intent = new Intent(getActivity(), FilterActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putInt("state", 6);
                    extras.putInt("target", CURRENT_FRAGMENT);
                    intent.putExtras(extras);
                    startActivity(intent);

                }

            }

        });

        cardNumberEditText = (EditText) view.findViewById(R.id.fragment_profile__card_number);

        deleteProfileTextView = (TextView) view.findViewById(R.id.fragment_profile__delete);
        // Asks for confirmation first. The dialog carries event id 0, which getConfirmation
        // matches to send DeleteCustomerRequest.
        deleteProfileTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View clickedView) {

                final Bundle b = new Bundle();
                b.putInt("event_id", 0);

                final ConfirmFragment confirmFragment = new ConfirmFragment();
                confirmFragment.setArguments(b);
                confirmFragment.show(getActivity().getSupportFragmentManager(), "confirmFragment");

            }
        });

        deleteCardTextView = (TextView) view.findViewById(R.id.fragment_profile__card_delete);
        deleteCardTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View clickedView) {

                // Does nothing when no card is stored. The picked program is cleared so that a
                // later save does not send it again. DeleteListener reloads the details on
                // success.
                if (customerDetails.getFrequentFlyer() != null) {

                    cardNumberEditText.setError(null);
                    cardLineEditText.setError(null);

                    frequentFlyer = null;

                    showProgress(true);
                    contentManager.execute(new DeleteFrequentFlyerRequest(userData.getUser(),
                            Long.valueOf(customerDetails.getFrequentFlyer().getId())), new DeleteListener());

                }

            }
        });

        deletePersonalDataTextView = (TextView) view.findViewById(R.id.fragment_profile__personal_data_delete);

        deletePhoneTextView = (TextView) view.findViewById(R.id.fragment_profile__phone_delete);
        deletePhoneTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View clickedView) {

                // Works like the card delete: it does nothing without a stored phone, and it
                // clears the picked country before the request is sent.
                if (customerDetails.getPhone() != null) {

                    phoneNumberTextView.setError(null);
                    phoneCountryTextView.setError(null);

                    phoneCountry = null;

                    showProgress(true);
                    contentManager
                            .execute(new DeletePhoneNumberRequest(userData.getUser(), Long.valueOf(customerDetails.getPhone().getId())),
                                    new DeleteListener());

                }

            }

        });

        deleteAddressTextView = (TextView) view.findViewById(R.id.fragment_profile__address_delete);
        deleteAddressTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View clickedView) {

                if (customerDetails.getAddress() != null) {

                    addressCityTextView.setError(null);
                    addressCodeTextView.setError(null);

                    addressCountry = null;

                    showProgress(true);
                    contentManager.execute(new DeleteAddressRequest(userData.getUser(), customerDetails.getAddress().getId()),
                            new DeleteListener());

                }

            }

        });

        addressStreetTextView = (EditText) view.findViewById(R.id.fragment_profile__address_street);
        addressCountryTextView = (EditText) view.findViewById(R.id.fragment_profile__address_country);
        // The address and phone country fields open the same picker mode but send different
        // targets, which is how getFilters knows which field to fill.
        addressCountryTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                if (view.isClickable()) {

                    final Intent intent = new Intent(getActivity(), FilterActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putInt("state", 5);
                    extras.putInt("target", CURRENT_FRAGMENT_ADDRESS);
                    intent.putExtras(extras);
                    startActivity(intent);

                }

            }

        });

        addressCodeTextView = (EditText) view.findViewById(R.id.fragment_profile__address_code);
        addressCityTextView = (EditText) view.findViewById(R.id.fragment_profile__address_city);
        addressDeleteTextView = (TextView) view.findViewById(R.id.fragment_profile__address_delete);

        phoneCountryTextView = (EditText) view.findViewById(R.id.fragment_profile__phone_country);
        phoneCountryTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                if (view.isClickable()) {

                    final Intent intent = new Intent(getActivity(), FilterActivity.class);
                    final Bundle extras = new Bundle();
                    extras.putInt("state", 5);
                    extras.putInt("target", CURRENT_FRAGMENT_PHONE);
                    intent.putExtras(extras);
                    startActivity(intent);

                }

            }

        });

        phoneNumberTextView = (EditText) view.findViewById(R.id.fragment_profile__phone_number);

        addressContainer = view.findViewById(R.id.fragment_profile__address_container);
        addressAdd = view.findViewById(R.id.fragment_profile__address_add_button);
        // Shows the empty section for a new entry and enters EDIT mode. setState(EDIT) does not
        // call fillView, so the revealed fields stay blank. A later return to NORMAL mode runs
        // fillView, which hides the section again if nothing is stored for it.
        addressAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                addressContainer.setVisibility(View.VISIBLE);
                addressAdd.setVisibility(View.GONE);
                setState(EDIT);

            }

        });

        cardContainer = view.findViewById(R.id.fragment_profile__card_container);
        cardAdd = view.findViewById(R.id.fragment_profile__card_add_button);
        cardAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                cardContainer.setVisibility(View.VISIBLE);
                cardAdd.setVisibility(View.GONE);
                setState(EDIT);

            }

        });

        phoneContainer = view.findViewById(R.id.fragment_profile__phone_container);
        phoneAdd = view.findViewById(R.id.fragment_profile__phone_add_button);
        phoneAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                phoneContainer.setVisibility(View.VISIBLE);
                phoneAdd.setVisibility(View.GONE);
                setState(EDIT);

            }

        });

        personalDataContainer = view.findViewById(R.id.fragment_profile__personal_data_container);
        personalDataAdd = view.findViewById(R.id.fragment_profile__personal_data_add_button);
        personalDataAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {

                personalDataContainer.setVisibility(View.VISIBLE);
                personalDataAdd.setVisibility(View.GONE);
                setState(EDIT);

            }

        });

    }

    /**
     * Removes the error markers from every field and box that the save validation can mark.
     */
    private void clearErrors() {

        nameEditText.setError(null);
        lastnameEditText.setError(null);
        addressCityTextView.setError(null);
        addressCodeTextView.setError(null);
        phoneNumberTextView.setError(null);
        phoneCountryTextView.setError(null);
        cardLineEditText.setError(null);
        cardNumberEditText.setError(null);
        personalDataPermission.setError(null);
        phonePermission.setError(null);
        addressPermission.setError(null);
        cardPermission.setError(null);

    }

    /**
     * Checks only that the market and the language were loaded in onCreate. The result chooses the
     * button's color and does not disable the button.
     */
    private boolean isButtonActive() {

        return marketOther != null && language != null;

    }

    @SuppressWarnings("deprecation")
    private void setupButton() {

        if (isButtonActive() && editButton != null) {
            editButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        } else {
            editButton.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
        }

    }

    /**
     * Returns the content and progress layouts found in setupViews. Both are null until
     * onCreateView has run.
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
     * Copies customerDetails into the form, and for each section chooses between showing the
     * container with its delete link or the add button. Country and program values go through
     * getFilters so that the picked-value fields are set the same way as after a user pick.
     */
    private void fillView() {

        if (customerDetails != null) {

            final ArrayList<Country> countries = userData.getCountriesList(getActivity(), StringHelpers.getLanguage());

            // All four boxes are cleared first, then each is ticked only if its section has a
            // permission whose type is "PERSONALDATA". Permissions of any other type leave the box
            // unticked.
            addressPermission.setChecked(false);
            phonePermission.setChecked(false);
            personalDataPermission.setChecked(false);
            cardPermission.setChecked(false);

            if (customerDetails.getPermission() != null) {
                for (final PermissionRequestModel prm : customerDetails.getPermission()) {
                    if (prm.getType().equals("PERSONALDATA")) {
                        personalDataPermission.setChecked(true);
                    }
                }
            }

            if (customerDetails.getEmail() != null) {
                emailEditText.setText(customerDetails.getEmail().getEmailAddress());
            }

            // When the lookup finds no title, the title text and salutation keep whatever values
            // they already had.
            if (UserTitleList.getUserTitle(getActivity(), customerDetails.getSalutation()) != null) {
                userTitleEditText.setText(UserTitleList.getUserTitle(getActivity(), customerDetails.getSalutation()).getTitleName());
                salutation = UserTitleList.getUserTitle(getActivity(), customerDetails.getSalutation());
            }

            nameEditText.setText(customerDetails.getFirstName());
            lastnameEditText.setText(customerDetails.getLastName());

            if (customerDetails.getAddress() == null) {

                addressAdd.setVisibility(View.VISIBLE);
                addressContainer.setVisibility(View.GONE);
                deleteAddressTextView.setVisibility(View.GONE);

                addressCodeTextView.setText("");
                addressCityTextView.setText("");
                addressStreetTextView.setText("");
                addressCountryTextView.setText("");

            } else {

                if (customerDetails.getAddress().getPermission() != null) {
                    for (final PermissionRequestModel prm : customerDetails.getAddress().getPermission()) {
                        if (prm.getType().equals("PERSONALDATA")) {
                            addressPermission.setChecked(true);
                        }
                    }
                }

                addressAdd.setVisibility(View.GONE);
                addressContainer.setVisibility(View.VISIBLE);
                deleteAddressTextView.setVisibility(View.VISIBLE);

                addressCodeTextView.setText(customerDetails.getAddress().getPostalCode());
                addressCityTextView.setText(customerDetails.getAddress().getCity());
                addressStreetTextView.setText(customerDetails.getAddress().getStreet());

                // Matches the stored address country by code. If no country matches,
                // addressCountry and the country text keep their earlier values.
                for (final Country c : countries) {
                    if (c.getCode().equals(customerDetails.getAddress().getCountryCode())) {
                        getFilters(new FilterableSelectedEvent(c, CURRENT_FRAGMENT_ADDRESS));
                    }
                }

            }

            // The personal-data section is shown if any one of first name, last name or salutation
            // is non-empty. For example, a null first name, an empty last name and a set
            // salutation still show it.
            if ((customerDetails.getFirstName() != null && !customerDetails.getFirstName().equals(""))
                    || (customerDetails.getLastName() != null && !customerDetails.getLastName().equals(""))
                    || (customerDetails.getSalutation() != null && !customerDetails.getSalutation().equals(""))) {
                personalDataContainer.setVisibility(View.VISIBLE);
                personalDataAdd.setVisibility(View.GONE);
            } else {
                personalDataContainer.setVisibility(View.GONE);
                personalDataAdd.setVisibility(View.VISIBLE);
            }

            if (customerDetails.getPhone() == null) {

                phoneAdd.setVisibility(View.VISIBLE);
                phoneContainer.setVisibility(View.GONE);
                deletePhoneTextView.setVisibility(View.GONE);

                phoneCountryTextView.setText("");
                phoneNumberTextView.setText("");

            } else {

                if (customerDetails.getPhone().getPermission() != null) {
                    for (final PermissionRequestModel prm : customerDetails.getPhone().getPermission()) {
                        if (prm.getType().equals("PERSONALDATA")) {
                            phonePermission.setChecked(true);
                        }
                    }
                }

                phoneAdd.setVisibility(View.GONE);
                phoneContainer.setVisibility(View.VISIBLE);
                deletePhoneTextView.setVisibility(View.VISIBLE);

                // Matches the phone country by dialing prefix. Several countries may share a
                // prefix, and each match calls getFilters, so the last matching country in the
                // list is the one kept.
                for (final Country c : countries) {
                    if (c.getPhonePrefix().equals(customerDetails.getPhone().getCountryPrefix())) {
                        getFilters(new FilterableSelectedEvent(c, CURRENT_FRAGMENT_PHONE));
                    }
                }

                phoneNumberTextView.setText(customerDetails.getPhone().getPhoneNumber());

            }

            if (customerDetails.getFrequentFlyer() == null) {

                cardAdd.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
                deleteCardTextView.setVisibility(View.GONE);

                cardLineEditText.setText("");
                cardNumberEditText.setText("");

            } else {

                if (customerDetails.getFrequentFlyer().getPermission() != null) {
                    for (final PermissionRequestModel prm : customerDetails.getFrequentFlyer().getPermission()) {
                        if (prm.getType().equals("PERSONALDATA")) {
                            cardPermission.setChecked(true);
                        }
                    }
                }

                // The Dictionary is built with the program code as key and the name as value,
                // which is what the save handler sends as prefix and program name. The stored
                // program name then replaces the line text below.
                for (final FrequentFlyer ff : FrequentFlyerList.list) {
                    if (ff.getCode().equals(customerDetails.getFrequentFlyer().getCardPrefix())) {
                        getFilters(new FilterableSelectedEvent(new Dictionary(ff.getCode(), ff.getName()), CURRENT_FRAGMENT));
                    }
                }

                cardAdd.setVisibility(View.GONE);
                cardContainer.setVisibility(View.VISIBLE);
                deleteCardTextView.setVisibility(View.VISIBLE);

                cardLineEditText.setText(customerDetails.getFrequentFlyer().getProgramName());
                cardNumberEditText.setText(customerDetails.getFrequentFlyer().getCardNumber());

            }

        }

    }

    /**
     * On failure it shows a message and hides the progress. On success it clears the stored login
     * and closes the host activity after a delay, leaving the progress visible.
     */
    private class DeleteCustomerListener implements RequestListener<EmptyResponse> {

        @Override
        public void onRequestFailure(final SpiceException exception) {

            if (getActivity() != null) {
                Crouton.showText(getActivity(), getActivity().getString(R.string.deleteProfileFailed), Style.ALERT);
                showProgress(false);
            }

        }

        @Override
        public void onRequestSuccess(final EmptyResponse response) {

            if (getActivity() != null) {
                Crouton.showText(getActivity(), getActivity().getString(R.string.deleteProfileSuccess), Style.ALERT);

                userData.clearLoginData();

                // The 5000 ms delay lets the success message be shown before the activity
                // finishes. The activity is checked again because it may have gone away during the
                // wait.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                }, 5000);
            }

        }

    }

    /**
     * One instance handles each request of a save batch. Only the response that brings
     * requestCount to zero acts. For example, with three requests answered as success, failure,
     * success, the count goes 2, 1, 0 and error is true, so the third response shows updateError
     * instead of reloading.
     */
    private class UpdateCustomerListener extends GenericListener<EmptyResponse> {

        @Override
        public void onError(final SpiceException ex) {

            if (getActivity() != null) {
                requestCount--;
                error = true;

                // If the last response to arrive is the failure itself, the message is shown here,
                // because onSuccess will not run for it.
                if (requestCount == 0) {
                    Crouton.showText(getActivity(), getActivity().getString(R.string.updateError), Style.ALERT);
                    showProgress(false);
                }
            }

        }

        @Override
        public void onSuccess(final EmptyResponse response) {

            if (getActivity() != null) {
                requestCount--;

                if (requestCount == 0) {

                    if (!error) {
                        loadData();
                    } else {
                        Crouton.showText(getActivity(), getActivity().getString(R.string.updateError), Style.ALERT);
                        showProgress(false);
                    }

                }
            }

        }

    }

    /**
     * After a delete succeeds, the details are reloaded, and that refill also hides the progress.
     * After a failure the progress is hidden with no message.
     */
    private class DeleteListener extends GenericListener<EmptyResponse> {

        @Override
        public void onError(final SpiceException ex) {

            if (getActivity() != null) {
                showProgress(false);
            }

        }

        @Override
        public void onSuccess(final EmptyResponse response) {

            if (getActivity() != null) {
                loadData();
            }

        }

    }

    /**
     * Any load failure closes the host activity after 5000 ms. A 401 status from the server also
     * clears the stored login, and the message tells the two cases apart.
     */
    private class GetCustomerDetailsListener extends GenericListener<CustomerDetails> {

        @Override
        public void onError(final SpiceException exception) {

            if (getActivity() != null) {
                if (exception.getCause() instanceof HttpClientErrorException) {
                    final HttpClientErrorException e = (HttpClientErrorException) exception.getCause();

                    if (e.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                        userData.clearLoginData();
                        Crouton.showText(getActivity(), activity.getString(R.string.userAuthError), Style.ALERT);
                    } else {
                        Crouton.showText(getActivity(), activity.getString(R.string.getProfileError), Style.ALERT);
                    }
                } else {
                    Crouton.showText(getActivity(), activity.getString(R.string.getProfileError), Style.ALERT);
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                }, 5000);
            }

        }

        /**
         * Stores the details and returns to NORMAL mode. This refills the form and drops edit mode
         * after a save, and the progress is then hidden.
         */
        @Override
        public void onSuccess(final CustomerDetails cd) {

            customerDetails = cd;
            setState(NORMAL);
            fillView();
            showProgress(false);

        }

    }

    /**
     * Keeps only characters that Character.isLetter or Character.isSpaceChar accepts, so digits,
     * hyphens and tabs are dropped. For example, pasting "Nowak-2" leaves "Nowak".
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

            if (source instanceof SpannableStringBuilder) {

                final SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder) source;
                // Deletes from the end toward the start, so removing one character never shifts
                // characters not yet checked. For example, "a1b" keeps 'b', deletes '1' and keeps
                // 'a', giving "ab".
                for (int i = end - 1; i >= start; i--) {
                    final char currentChar = source.charAt(i);
                    if (!Character.isLetter(currentChar) && !Character.isSpaceChar(currentChar)) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                // Returns the same builder, now changed in place, as the replacement text.
                return source;

            } else {

                final StringBuilder filteredStringBuilder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    final char currentChar = source.charAt(i);
                    if (Character.isLetter(currentChar) || Character.isSpaceChar(currentChar)) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                // Returns only the accepted characters. If nothing is accepted, as with "12", the
                // empty result blocks that input.
                return filteredStringBuilder.toString();

            }
        }

    };

}
