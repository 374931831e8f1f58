/*
 * Runs the setup dialog in which the user picks a market and a language and accepts cookies; it
 * can only be dismissed once every setting is stored. onCreate prefills saved choices and starts a
 * background location lookup, whose result reaches onCountryCodeFound through mHandler.
 * onCountryCodeFound requests the market list, and GetMarketsListener sorts it and, if nothing is
 * chosen, guesses a market from the country code. It then fetches the booker config when none is
 * stored and hides the progress view. Picks made in FilterActivity return through getFilters, and
 * the button saves the choices, sends a customer update and notifies the app over the bus.
 */
package pl.norletro.mobile.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.events.SetMarketEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.fragments.FilterFragment;
import pl.norletro.mobile.fragments.base.BaseDialogFragment;
import pl.norletro.mobile.model.BookerConfig;
import pl.norletro.mobile.model.Language;
import pl.norletro.mobile.model.Market;
import pl.norletro.mobile.model.MarketOther;
import pl.norletro.mobile.model.requests.CustomerUpdateRequestModel;
import pl.norletro.mobile.model.responses.EmptyResponse;
import pl.norletro.mobile.model.responses.ErrorResponse;
import pl.norletro.mobile.requests.GetBookerConfigRequest;
import pl.norletro.mobile.requests.GetMarketByLanguageRequest;
import pl.norletro.mobile.requests.UpdateCustomerRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.RequestHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.StringHelpers;

public class FirstRunFragment extends BaseDialogFragment {
    /**
     * Target id sent to FilterActivity and compared in getFilters, so that only selections made
     * for this dialog are applied.
     */
    private int CURRENT_FRAGMENT = FilterFragment.FIRST_RUN_FRAGMENT;
    /**
     * RoboSpice manager for every request here; it is started in onCreate and stopped in
     * onDestroy, so requests may only be executed in between.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private View view;
    private ProgressBar progress = null;
    private Activity activity = null;
    private FirstRunFragment fragment = null;
    private TextView marketTextView = null;
    private TextView languageTextView = null;
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    /**
     * Holds the most recent market-list request; it is replaced when the list is requested again
     * with "en".
     */
    private SpiceRequest lastRequest = null;
    /**
     * Full market response; it stays null until GetMarketsListener succeeds, and the market picker
     * reads its other-markets list.
     */
    private Market market = null;
    /**
     * Country code from the geocoder; it is written on the worker thread and read on the UI thread
     * in onCountryCodeFound and in the market listener.
     */
    private String countryCode = null;
    private MarketOther marketOther = null;
    private Language language = null;
    /**
     * Mirrors the last showProgress call, so onCreateView can restore it after inflating a layout
     * whose progress view starts visible.
     */
    private Boolean progressState = true;
    private CheckBox cookieAgreement = null;
    private LinearLayout buttonLayout = null;
    private SharedUserData userData = null;

    /**
     * dispatchMessage runs handleMessage synchronously on the calling worker thread, so the work
     * is moved to the UI thread here; if the fragment is already detached, the lookup result is
     * dropped.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCountryCodeFound();
                }
            });
        }
    };


    ///////////////////////
    // Subscribe methods //
    ///////////////////////

    @Subscribe
    public void getFilters(FilterableSelectedEvent event) {
        // Selections meant for other screens arrive on the same bus; the target check keeps them
        // out of this dialog.
        if (event.getTarget() == CURRENT_FRAGMENT) {
            if (event.getFilterable() instanceof MarketOther) {
                marketOther = (MarketOther) event.getFilterable();
                // Picking a market resets the language to that market's entry for the device
                // language, or to its "en" entry when there is none; the language stays null if
                // neither exists.
                language = marketOther.getLanguage(StringHelpers.getLanguage());
                if (language == null) {
                    language = marketOther.getLanguage("en");
                }
                setupTitles();
            }

            if (event.getFilterable() instanceof Language) {
                language = (Language) event.getFilterable();
                setupTitles();
            }

            // Refreshes the button colour after either kind of pick.
            setupButton();
        }
    }


    /////////////////////
    // Private classes //
    /////////////////////

    private class UpdateCustomerListener extends GenericListener<EmptyResponse> {

        /**
         * Both callbacks are empty, so the outcome of the customer update never affects the
         * dialog.
         */
        @Override
        public void onSuccess(EmptyResponse response) {

        }

        @Override
        public void onError(SpiceException ex) {

        }

    }


    /**
     * Get markets request listener
     */
    private class GetMarketsListener extends GenericListener<Market> {

        @Override
        public void onError(SpiceException ex) {
            ErrorResponse error = RequestHelper.getError(ex);

            // Error 2055 triggers one more market request, with "en" instead of the device
            // language, reusing this listener; any other failure ends the flow.
            if (error != null && error.checkError(2055)) {
                lastRequest = new GetMarketByLanguageRequest("en");
                contentManager.execute(lastRequest, new GetMarketsListener());
            } else {
                // A cancelable dialog means earlier setup data exists, so the dialog is just
                // closed. Otherwise the activity is finished 7000 ms later, leaving time to read
                // the alert.
                if (isCancelable()) {
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_first_run__msg_cannot_load_market_list), Style.ALERT).show();
                    dismiss();
                }
                else {
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_first_run__msg_cannot_load_market_list_app_will_close), Style.ALERT).show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }, 7000);
                }
            }
        }

        @Override
        public void onSuccess(Market result) {
            market = result;

            // Sorts the other markets by name with the default locale's Collator. Null names are
            // overwritten with "" in the model objects themselves, so the comparison never
            // receives null.
            Collections.sort(market.getOtherMarkets(), new Comparator<MarketOther>() {
                private Collator collator = Collator.getInstance();

                @Override
                public int compare(MarketOther marketOther, MarketOther anotherMarketOther) {
                    if (marketOther.getMarketName() == null) marketOther.setMarketName("");
                    if (anotherMarketOther.getMarketName() == null) anotherMarketOther.setMarketName("");

                    return collator.compare(marketOther.getMarketName(), anotherMarketOther.getMarketName());
                }
            });

            // With nothing saved and nothing picked, verifyMarket guesses the market from the
            // detected country code, and its language is chosen as in getFilters; if verifyMarket
            // returns null, both stay unset and the user must pick.
            if (marketOther == null && language == null) {
                marketOther = market.verifyMarket(countryCode);
                if (marketOther != null) {
                    language = marketOther.getLanguage(StringHelpers.getLanguage());
                    if (language == null) {
                        language = marketOther.getLanguage("en");
                    }
                }
            }

            // When a market is known but no language, the language is taken from it, falling back
            // to "en". A language read from saved data stays.
            if (marketOther != null && language == null) {
                language = marketOther.getLanguage(StringHelpers.getLanguage());
                if (language == null) {
                    language = marketOther.getLanguage("en");
                }
            }

            // The view was built before the data arrived, so the titles and button are refreshed
            // now.
            setupTitles();
            setupButton();

            // Booker config is cached under "bookerRequest" for one day. Progress stays visible
            // until it arrives.
            if (userData.getBookerConfig() == null)
                contentManager.execute(new GetBookerConfigRequest(), "bookerRequest", DurationInMillis.ONE_DAY, new BookerConfigRequestListener());
            else
                showProgress(false);
        }
    }


    /**
     * Booker config request
     */
    private class BookerConfigRequestListener implements RequestListener<BookerConfig> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Progress stays visible and the activity is finished 7000 ms after the alert, because
            // the flow cannot continue without a booker config.
            Crouton.makeText(getActivity(), activity.getString(R.string.fragment_first_run__msg_cannot_load_booker_config_app_will_close), Style.ALERT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }, 7000);
        }

        @Override
        public void onRequestSuccess(BookerConfig bookerConfig) {
            // Stored so later openings skip this request; the content then replaces the progress
            // view.
            userData.saveBookerConfig(bookerConfig);
            showProgress(false);
        }
    }


    ////////////////////
    // Public methods //
    ////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved market and language prefill the choices; GetMarketsListener keeps them because it
        // only fills values that are still null.
        userData = SharedUserData.getInstance(getActivity());
        marketOther = userData.getMarketOther();
        language = userData.getLanguage();

        activity = getActivity();
        BusProvider.getInstance().register(this);
        contentManager.start(getActivity());

        setStyle(STYLE_NO_TITLE, getTheme());
        fragment = this;
        // The dialog can be dismissed only when language, market, default departure airport and
        // booker config are all stored, so a fresh install must finish the setup.
        if (userData.getLanguage() != null && userData.getMarketOther() != null && userData.getDefaultDepartureAirportCode() != null && userData.getBookerConfig() != null)
            setCancelable(true);
        else
            setCancelable(false);
        // Shows progress and starts the location lookup; the market request only begins once the
        // lookup reports back.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back is always consumed, so the default dialog cancel never runs; it closes the dialog
        // only when cancelable, using dismissAllowingStateLoss.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isCancelable())
                        dismissAllowingStateLoss();
                    result = true;
                }
                return result;
            }
        });

        view = inflater.inflate(R.layout.fragment_dialog_firstrun, null);
        setupViews();
        setupTitles();
        setupButton();

        // setupViews has just made the progress layout visible, so if loading already finished,
        // the content is shown again.
        if (!progressState)
            showProgress(progressState);

        return view;
    }

    private void setupTitles() {
        // The market shows as its name followed by its currency code in brackets, e.g. "Name
        // [EUR]"; the text is left as inflated while no market is chosen.
        if (marketOther != null)
            marketTextView.setText(String.format("%s [%s]", marketOther.getName(), marketOther.getDefaultCurrencyCode()));

        if (language != null)
            languageTextView.setText(language.getName());
        else
            languageTextView.setText(activity.getString(R.string.default_select_field));
    }


    @Override
    public void onDestroy() {
        // Undoes the bus registration and the spice manager start made in onCreate.
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();

        super.onDestroy();
    }

    @Override
    public void showProgress(boolean state) {
        // Recorded before delegating, so onCreateView can reapply the state.
        progressState = state;
        super.showProgress(state);
    }


    /////////////////////
    // Private methods //
    /////////////////////

    private void loadData() {
        showProgress(true);

        searchCountryCode();
    }

    private void searchCountryCode() {
        // The lookup runs off the UI thread because Geocoder.getFromLocation can block on network
        // I/O.
        new Thread() {
            public void run() {
                try {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                    Criteria criteria = new Criteria();
                    // Empty Criteria with enabledOnly false accepts any provider, enabled or not;
                    // a null provider leaves countryCode unset.
                    String provider = locationManager.getBestProvider(criteria, false);

                    if (provider != null) {

                        @SuppressWarnings("ResourceType")
                        Location location = locationManager.getLastKnownLocation(provider);

                        Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());

                        List<Address> addresses = null;
                        try {
                            // Only one address is requested; a geocoder I/O failure leaves
                            // countryCode null, which onCountryCodeFound turns into "pl".
                            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (addresses != null && addresses.size() > 0)
                            countryCode = addresses.get(0).getCountryCode();
                    }
                } catch (Exception e) {
                    // Any exception still reports back, so the market list is loaded with the
                    // default country.
                    mHandler.dispatchMessage(new Message());
                    return;
                }

                mHandler.dispatchMessage(new Message());
            }
        }.start();
    }

    private void onCountryCodeFound() {
        // Null or empty becomes "pl" and "uk" becomes "ua"; for example, a geocoder result of "uk"
        // makes verifyMarket look for "ua". Any other code passes through unchanged.
        if (countryCode == null || countryCode.equals(""))
            countryCode = "pl";

        else {
            if (countryCode.equals("uk"))
                countryCode = "ua";
        }

        // The market list is requested in the device language, with "uk" sent as "ua".
        if (StringHelpers.getLanguage().equals("uk"))
            lastRequest = new GetMarketByLanguageRequest("ua");
        else
            lastRequest = new GetMarketByLanguageRequest(StringHelpers.getLanguage());
        contentManager.execute(lastRequest, new GetMarketsListener());
    }

    private void setupViews() {
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_dialog_firstrun__content);
        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_dialog_firstrun__progress);

        // The content stays hidden behind the progress layout until loading completes.
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        marketTextView = (TextView) view.findViewById(R.id.fragment_dialog_firstrun__market);
        languageTextView = (TextView) view.findViewById(R.id.fragment_dialog_firstrun__language);
        buttonLayout = (LinearLayout) view.findViewById(R.id.fragment_dialog_firstrun__sign_up_for_dialog_firstrun_button);
        cookieAgreement = (CheckBox) view.findViewById(R.id.fragment_dialog_firstrun__cookie_agreement);

        // Ticking the box records acceptance and unticking does not withdraw it. The listener is
        // attached before the stored state is applied, so pre-ticking calls cookieAccepted again.
        cookieAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (value)
                    SharedUserData.getInstance(getContext()).cookieAccepted();
            }
        });
        if (SharedUserData.getInstance(getContext()).isCookieAccepted()) {
            cookieAgreement.setChecked(true);
        }

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click does nothing unless market, language and the cookie box are all set; the
                // colour from setupButton reflects only the first two.
                if (marketOther != null && language != null && cookieAgreement.isChecked()) {

                    userData.saveLanguage(language);
                    userData.saveMarketOther(marketOther);
                    // Markets without a default airport fall back to "WAW", so a departure airport
                    // is always stored, which onCreate requires before the dialog becomes
                    // cancelable.
                    if (marketOther.getDefaultAirportCode() != null) {
                        userData.saveDefaultDepartureAirportCode(marketOther.getDefaultAirportCode());
                    } else {
                        userData.saveDefaultDepartureAirportCode("WAW");
                    }

                    // The update is built from the values just saved; the token stays null when no
                    // user is stored.
                    CustomerUpdateRequestModel request = new CustomerUpdateRequestModel();
                    request.setId(userData.getCustomerId());
                    request.setMarketCode(userData.getMarketOther().getMarketCode());
                    request.setLanguageCode(userData.getLanguage().getLanguageCode());

                    String token = null;
                    if (userData.getUser() != null)
                        token = userData.getUser().getToken();

                    // The dialog dismisses without waiting for this response.
                    contentManager.execute(new UpdateCustomerRequest(null, request, token, userData.getCustomerId()), new UpdateCustomerListener());

                    // On a first run the flag is cleared and the app is sent to the start screen.
                    // Otherwise the market change is broadcast. Both apply the market to the
                    // drawer, which requires the host activity to be MainActivity.
                    if (userData.getIsFirstRun()) {
                        userData.saveIsFirstRun(false);
                        BusProvider.getInstance().post(new SetScreenEvent(MainActivity.START));
                    }
                    else {
                        BusProvider.getInstance().post(new SetMarketEvent());
                    }
                    ((MainActivity) getActivity()).checkMarketForLoyaltyProgram();

                    dismiss();
                }
            }
        });

        marketTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);

                Bundle bundle = new Bundle();

                // The picker receives state 1, this dialog's target id and the sorted
                // other-markets list; showCurrency is set only for markets.
                bundle.putInt("state", 1);
                bundle.putInt("target", CURRENT_FRAGMENT);
                bundle.putBoolean("showCurrency", true);
                bundle.putSerializable("object", market.getOtherMarkets());
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        languageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Languages come from the chosen market, so a market must be picked first.
                if (marketOther == null)
                    Crouton.makeText(getActivity(), activity.getString(R.string.fragment_newsletter__choose_market_please), Style.INFO).show();
                else {
                    Intent intent = new Intent(getActivity(), FilterActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putInt("state", 1);
                    bundle.putInt("target", CURRENT_FRAGMENT);
                    bundle.putSerializable("object", marketOther.getLanguagesList());
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }
        });


    }

    @Override
    protected View getContentView() {
        // Null until setupViews runs in onCreateView.
        return contentLayout;
    }

    @Override
    protected View getProgressView() {
        return progressLayout;
    }

    private boolean isButtonActive() {
        // True only when both market and language are set; the cookie box is not considered.
        return !(marketOther == null || language == null);
    }

    private void setupButton() {
        if (isButtonActive())
            buttonLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_darkred));
        else
            buttonLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_gray));
    }

}
