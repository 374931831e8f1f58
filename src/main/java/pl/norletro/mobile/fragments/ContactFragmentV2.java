/*
 * Builds a contact screen where the user can message, email, call or open a help page, and can
 * browse office details chosen by country and then city. onCreate registers with the event bus,
 * starts the spice request manager and fires a contact request keyed by the user's market and
 * language; GetContactsListener stores the returned countries for later. Tapping the country or
 * city field opens FilterActivity with the stored countries or cities, and the choice comes back
 * as a FilterableSelectedEvent that getFilters turns into a city list and office fields. On
 * phones, two tabs swap the contact and offices panels and cross-fade the header image. The bus
 * registration and request manager are set up in onCreate and released in onDestroy.
 */
package pl.norletro.mobile.fragments;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.FilterActivity;
import pl.norletro.mobile.activities.base.OrientationFragmentActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.FilterableSelectedEvent;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.ContactCity;
import pl.norletro.mobile.model.ContactCountry;
import pl.norletro.mobile.model.ContactOffice;
import pl.norletro.mobile.model.Screen;
import pl.norletro.mobile.requests.GetContactRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.AnalyticsHelper;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.TabletHelper;

public class ContactFragmentV2 extends TrackableFragment {

    /**
     * Root view inflated in onCreateView; setupViews reads every child from it, so setupViews must
     * run after inflation.
     */
    private View view;
    private SharedUserData userData;
    /**
     * Request manager for LotSpiceService; it is started in onCreate before loadData executes on
     * it, and told to stop in onDestroy.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    private ScrollView contactScrollView;
    private Button showFaqButton;
    private LinearLayout textLanguagesExpand;
    private LinearLayout textLanguages;
    private ImageView textLanguagesArrow;
    private LinearLayout textMessengerButton;
    private TextView sendEmailButton;
    private TextView callButton;
    private LinearLayout callLanguagesExpand;
    private ImageView callLanguagesArrow;
    private LinearLayout callLanguages;
    private TextView countrySpinner, citySpinner;
    private TextView contactOfficeAddress;
    private TextView contactOfficePhone;
    private TextView contactOfficeFax;
    private TextView contactOfficeEmail;
    private TextView contactOfficeWorkingHours;
    /**
     * Cities of the most recently picked country, rebuilt in getFilters and handed to the city
     * picker; null until a country has been picked.
     */
    private ArrayList<ContactCity> contactCities;
    /**
     * Countries from the contact request, assigned in GetContactsListener.onSuccess and handed to
     * the country picker; null until that request succeeds.
     */
    private ContactCountry[] contactCountries;
    /**
     * Static, so it is shared by all instances; each onCreate reassigns it from AnalyticsHelper
     * and the click listeners read tracking data from it.
     */
    private static Map<Screen, AnalyticsData> analyticsDataMap = null;

    /**
     * The tab views below are assigned only on non-tablet layouts and stay null on tablets.
     */
    private ImageView contactTitleImage;
    private RelativeLayout contactTabBackground;
    private TextView contactTabText;
    private LinearLayout contactTabContent;
    private RelativeLayout lotOfficesTabBackground;
    private TextView lotOfficesTabText;
    private LinearLayout lotOfficesTabContent;

    /**
     * Sent to FilterActivity as the "target" extra and compared with the event target in
     * getFilters, so only selections that carry this value update the screen.
     */
    private final static int CURRENT_FRAGMENT = -1;

    private static final int WHITE_COLOR = Color.parseColor("#ffffff");
    private static final int DARK_BLUE_COLOR = Color.parseColor("#083377");
    /**
     * Same dark blue with an alpha byte of 0x8c (140 of 255, about 55% opacity), used for the
     * unselected tab background.
     */
    private static final int DARK_BLUE_ALPHA_COLOR = Color.parseColor("#8c083377");

    /**
     * Dial numbers per market code, read by callListener; a market with one entry is dialed
     * directly, one with several gets a chooser dialog, and a market with no entry falls back to a
     * fixed number.
     */
    private static Map<String, String[]> contactPhonesMap = new HashMap<String, String[]>();

    static {
        contactPhonesMap.put("BE", new String[]{"10000001"});
        contactPhonesMap.put("CA", new String[]{"10000000002"});
        contactPhonesMap.put("CH", new String[]{"100000003"});
        contactPhonesMap.put("CN", new String[]{"100000000004"});
        contactPhonesMap.put("DE", new String[]{"1000000005"});
        contactPhonesMap.put("DK", new String[]{"10000006"});
        contactPhonesMap.put("ES", new String[]{"100000007"});
        contactPhonesMap.put("FI", new String[]{"100000008"});
        contactPhonesMap.put("FR", new String[]{"100000009"});
        contactPhonesMap.put("GB", new String[]{"1000000010", "1000000011"});
        contactPhonesMap.put("IT", new String[]{"100000012"});
        contactPhonesMap.put("JP", new String[]{"100000013"});
        contactPhonesMap.put("KR", new String[]{"10000000014"});
        contactPhonesMap.put("LU", new String[]{"10000015"});
        contactPhonesMap.put("NL", new String[]{"100000016"});
        contactPhonesMap.put("NO", new String[]{"10000017"});
        contactPhonesMap.put("PL", new String[]{"200000000"});
        contactPhonesMap.put("RU", new String[]{"10000000018"});
        contactPhonesMap.put("SE", new String[]{"100000019", "100000020"});
        contactPhonesMap.put("TR", new String[]{"10000000021"});
        contactPhonesMap.put("US", new String[]{"10000000022"});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // userData is set before loadData because the request is keyed by its market and language,
        // and the manager is started before loadData executes on it.
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_menu__contact;
        userData = SharedUserData.getInstance(getActivity());
        BusProvider.getInstance().register(this);
        contentManager.start(getActivity());
        analyticsDataMap = AnalyticsHelper.getInstance(getContext()).map;
        loadData();
    }

    @Override
    public void onDestroy() {
        contentManager.shouldStop();
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent container; the result is kept in the view field for
        // setupViews.
        view = inflater.inflate(R.layout.fragment_contact_v2, null);
        setupViews();
        return view;
    }

    private void setupViews() {
        // Tablet layouts have no tabs, so this wiring and the tab fields are skipped there.
        if (!TabletHelper.isTablet(getActivity())) {
            contactTitleImage = (ImageView) view.findViewById(R.id.contact_title_image);
            contactTabBackground = (RelativeLayout) view.findViewById(R.id.contact_tab_background);
            contactTabText = (TextView) view.findViewById(R.id.contact_tab_text);
            contactTabContent = (LinearLayout) view.findViewById(R.id.contact_tab_content);
            lotOfficesTabBackground = (RelativeLayout) view.findViewById(R.id.lot_offices_tab_background);
            lotOfficesTabText = (TextView) view.findViewById(R.id.lot_offices_tab_text);
            lotOfficesTabContent = (LinearLayout) view.findViewById(R.id.lot_offices_tab_content);
            contactTabBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting the contact tab: the contact tab turns white with dark blue text,
                    // the offices tab dims, the panels swap visibility and the header fades to the
                    // contact image.
                    contactTabBackground.setBackgroundColor(WHITE_COLOR);
                    contactTabText.setTextColor(DARK_BLUE_COLOR);
                    lotOfficesTabBackground.setBackgroundColor(DARK_BLUE_ALPHA_COLOR);
                    lotOfficesTabText.setTextColor(WHITE_COLOR);
                    contactTabContent.setVisibility(View.VISIBLE);
                    lotOfficesTabContent.setVisibility(View.GONE);
                    contactTabContent.animate().alpha(1f);
                    lotOfficesTabContent.animate().alpha(0f);
                    imageViewAnimatedChange(contactTitleImage, R.drawable.contact_stewardess_background);
                }
            });
            lotOfficesTabBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the contact tab handler with the roles of the two tabs and panels
                    // reversed, fading the header to the building image.
                    contactTabBackground.setBackgroundColor(DARK_BLUE_ALPHA_COLOR);
                    contactTabText.setTextColor(WHITE_COLOR);
                    lotOfficesTabBackground.setBackgroundColor(WHITE_COLOR);
                    lotOfficesTabText.setTextColor(DARK_BLUE_COLOR);
                    contactTabContent.setVisibility(View.GONE);
                    lotOfficesTabContent.setVisibility(View.VISIBLE);
                    contactTabContent.animate().alpha(0f);
                    lotOfficesTabContent.animate().alpha(1f);
                    imageViewAnimatedChange(contactTitleImage, R.drawable.contact_building_background);
                }
            });
            // The offices panel starts hidden, so phones open on the contact tab.
            lotOfficesTabContent.setVisibility(View.GONE);
        }

        contactScrollView = (ScrollView) view.findViewById(R.id.contact_scrollview);
        showFaqButton = (Button) view.findViewById(R.id.show_faq_button);
        showFaqButton.setOnClickListener(showFaqListener);
        textLanguagesExpand = (LinearLayout) view.findViewById(R.id.contact_text_languages_expand);
        textLanguagesExpand.setOnClickListener(textLanguagesListener);
        textLanguagesArrow = (ImageView) view.findViewById(R.id.contact_text_languages_arrow);
        textLanguages = (LinearLayout) view.findViewById(R.id.contact_text_languages);
        // Both language lists start collapsed; their listeners toggle them and flip the arrow
        // icon.
        textLanguages.setVisibility(View.GONE);
        textMessengerButton = (LinearLayout) view.findViewById(R.id.text_messenger_button);
        ((GradientDrawable) textMessengerButton.getBackground()).setColor(Color.parseColor("#0080ff"));
        textMessengerButton.setOnClickListener(textMessengerListener);
        sendEmailButton = (TextView) view.findViewById(R.id.send_email_button);
        ((GradientDrawable) sendEmailButton.getBackground()).setColor(DARK_BLUE_COLOR);
        sendEmailButton.setOnClickListener(sendEmailListener);
        callButton = (TextView) view.findViewById(R.id.call_button);
        ((GradientDrawable) callButton.getBackground()).setColor(DARK_BLUE_COLOR);
        callButton.setOnClickListener(callListener);
        callLanguagesExpand = (LinearLayout) view.findViewById(R.id.contact_call_languages_expand);
        callLanguagesExpand.setOnClickListener(callLanguagesListener);
        callLanguagesArrow = (ImageView) view.findViewById(R.id.contact_call_languages_arrow);
        callLanguages = (LinearLayout) view.findViewById(R.id.contact_call_languages);
        callLanguages.setVisibility(View.GONE);
        countrySpinner = (TextView) view.findViewById(R.id.country_spinner);
        countrySpinner.setOnClickListener(countrySpinnerListener);
        citySpinner = (TextView) view.findViewById(R.id.city_spinner);
        citySpinner.setOnClickListener(citySpinnerListener);
        contactOfficeAddress = (TextView) view.findViewById(R.id.contact_office_address);
        contactOfficePhone = (TextView) view.findViewById(R.id.contact_office_phone);
        contactOfficeFax = (TextView) view.findViewById(R.id.contact_office_fax);
        contactOfficeEmail = (TextView) view.findViewById(R.id.contact_office_email);
        contactOfficeWorkingHours = (TextView) view.findViewById(R.id.contact_office_working_hours);
    }

    View.OnClickListener textMessengerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records the tap, then picks a messenger user id by the app language ("pl" or any
            // other). If the messenger package is missing, the user is sent to its store page, and
            // if no app can open that, a toast explains the failure.
            AnalyticsHelper.trackAction(analyticsDataMap.get(Screen.CONTACT_MESSENGER));
            PackageManager pm = getActivity().getPackageManager();
            try {
                Uri uri;
                if ("pl".equals(userData.getLanguage().getLanguageCode()) ) {
                    uri = ContentUris.withAppendedId(Uri.parse("fb-messenger://user/"), 269021210937L);
                } else {
                    uri = ContentUris.withAppendedId(Uri.parse("fb-messenger://user/"), 1565127230374227L);
                }

                // The returned package info is not used; the call acts only as an installed check,
                // since it throws NameNotFoundException when the package is absent and jumps to
                // the store fallback.
                pm.getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca")));
                } catch (Exception f) {
                    Toast.makeText(getActivity(), R.string.no_messenger_and_gp_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    View.OnClickListener textLanguagesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Anything but VISIBLE counts as collapsed, so the first tap expands the list and
            // shows the up arrow.
            if (textLanguages.getVisibility() != View.VISIBLE) {
                textLanguages.setVisibility(View.VISIBLE);
                textLanguagesArrow.setImageResource(R.drawable.arrow_up);
            } else {
                textLanguages.setVisibility(View.GONE);
                textLanguagesArrow.setImageResource(R.drawable.arrow_down_black);
            }
        }
    };

    View.OnClickListener callLanguagesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callLanguages.getVisibility() != View.VISIBLE) {
                callLanguages.setVisibility(View.VISIBLE);
                // The scroll is posted so it runs after the expanded list has been laid out and
                // getBottom reflects its new size. On tablets it scrolls to the end of the list,
                // only in landscape; on phones it scrolls to the bottom of the call button.
                contactScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TabletHelper.isTablet(getActivity())) {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                contactScrollView.smoothScrollTo(0, callLanguages.getBottom());
                            }
                        } else {
                            contactScrollView.smoothScrollTo(0, callButton.getBottom());
                        }
                    }
                });
                callLanguagesArrow.setImageResource(R.drawable.arrow_up);
            } else {
                callLanguages.setVisibility(View.GONE);
                callLanguagesArrow.setImageResource(R.drawable.arrow_down_black);
            }
        }
    };

    View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Uri phoneUri;
            // Example: a market mapped to two numbers opens the chooser, a market mapped to one
            // dials it straight away, and a market code with no entry uses the fallback number
            // below.
            String marketCode = userData.getMarketOther().getMarketCode();
            if (contactPhonesMap.containsKey(marketCode)) {
                final String[] phoneArray = contactPhonesMap.get(marketCode);
                if (phoneArray.length != 1) {
                    AlertDialog.Builder phoneChooserBuilder = new AlertDialog.Builder(getActivity());
                    phoneChooserBuilder.setTitle(R.string.item_timetable_popup__choose);
                    // The dialog handler dials the number at the tapped index itself, because the
                    // method returns right after showing the dialog.
                    phoneChooserBuilder.setItems(phoneArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri selectedPhone = Uri.parse(String.format("tel:%s", phoneArray[i]));
                            getActivity().startActivity(new Intent(Intent.ACTION_DIAL, selectedPhone));
                            dialogInterface.dismiss();
                        }
                    });
                    // The dialog ignores back and outside taps; only a number or the cancel button
                    // closes it.
                    phoneChooserBuilder.setCancelable(false);
                    phoneChooserBuilder.setNegativeButton(R.string.picker_cancel, null);
                    phoneChooserBuilder.create().show();
                    // Returning here skips both the tracking call and the direct dial below, so
                    // CONTACT_CALL is recorded only for single-number and unmapped markets.
                    return;
                } else {
                    phoneUri = Uri.parse(String.format("tel:%s", phoneArray[0]));
                }
            } else {
                phoneUri = Uri.parse("tel:+48200000000");
            }

            AnalyticsHelper.trackAction(analyticsDataMap.get(Screen.CONTACT_CALL));
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
        }
    };

    View.OnClickListener sendEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the recipient
            // prefilled.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@airline.example"));
            AnalyticsHelper.trackAction(analyticsDataMap.get(Screen.CONTACT_EMAIL));
            startActivity(email);
        }
    };

    View.OnClickListener showFaqListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsHelper.trackAction(analyticsDataMap.get(Screen.CONTACT_FAQ));
            // The path segment is "pl" when the device default language is Polish and "en" for
            // every other language.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://m.airline.example/pl/%s/faq-top10", "pl".equals(Locale.getDefault().getLanguage().toLowerCase()) ? "pl" : "en"))));
        }
    };

    View.OnClickListener countrySpinnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            Bundle extras = new Bundle();
            // FilterActivity receives the mode, this fragment's target id and the country array,
            // which is null if the contact request has not succeeded yet.
            extras.putInt("state", 1);
            extras.putInt("target", CURRENT_FRAGMENT);
            extras.putSerializable("object", contactCountries);
            intent.putExtras(extras);
            startActivity(intent);
        }
    };

    View.OnClickListener citySpinnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), FilterActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("state", 1);
            extras.putInt("target", CURRENT_FRAGMENT);
            // Same extras as the country picker but with the city list, which is null until a
            // country has been chosen.
            extras.putSerializable("object", contactCities);
            intent.putExtras(extras);
            startActivity(intent);
        }
    };

    private void loadData() {
        // The request is keyed by market code and language code; its result or failure is handled
        // by GetContactsListener.
        contentManager.execute(new GetContactRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode()), new GetContactsListener());
    }

    /**
     * Fades the image out, swaps its resource only when the fade-out ends, then fades it back in,
     * so the image change happens while the view is invisible; the inner listener has no work to
     * do.
     */
    private void imageViewAnimatedChange(ImageView v, final int resource) {
        final Animation anim_out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation)
            {
                v.setImageResource(resource);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }

    @Subscribe
    public void getFilters(FilterableSelectedEvent event)
    {
        // Turns off screen tracking on this fragment and its host activity before handling the
        // selection; the cast assumes the host is an OrientationFragmentActivity.
        trackEnabled = false;
        ((OrientationFragmentActivity) getActivity()).noTrack = true;
        if(event.getTarget() == CURRENT_FRAGMENT)
        {
            // A new country resets the city label to the default text and replaces the city list.
            // Example: a country with one city fills the office fields at once; a country with
            // three waits for the user to pick a city.
            if(event.getFilterable() instanceof ContactCountry)
            {
                ContactCountry cc = (ContactCountry) event.getFilterable();
                countrySpinner.setText(cc.getCountryName());
                citySpinner.setText(getString(R.string.default_select_field));
                contactCities = new ArrayList<>(cc.getContactCity());
                if (contactCities.size() == 1) {
                    setupCommercialOffice(contactCities.get(0));
                }
            }
            // Checked separately rather than as else-if; a filterable is only one of the two
            // types, so at most one branch runs.
            if (event.getFilterable() instanceof ContactCity) {
                ContactCity cc = (ContactCity) event.getFilterable();
                setupCommercialOffice(cc);
            }
        }
    }

    private void setupCommercialOffice(ContactCity cc) {
        // Only the first office of the city is shown; a city with no offices leaves the city label
        // and every office field unchanged.
        if(cc.getContactOffices().size() != 0) {
            ContactOffice contactOffice = cc.getContactOffices().get(0);
            citySpinner.setText(cc.getCityFullName());
            // Blank values are replaced by "-" on the model object itself, so the placeholder
            // persists on that office if it is shown again.
            if (StringUtils.isBlank(contactOffice.getAddress())) {
                contactOffice.setAddress("-");
            }
            // The address is rendered as HTML, so markup in it is formatted rather than shown as
            // text.
            contactOfficeAddress.setText(Html.fromHtml(contactOffice.getAddress()));
            if (StringUtils.isBlank(contactOffice.getPhone())) {
                contactOffice.setPhone("-");
            }
            contactOfficePhone.setText(contactOffice.getPhone());
            if (StringUtils.isBlank(contactOffice.getFax())) {
                contactOffice.setFax("-");
            }
            contactOfficeFax.setText(contactOffice.getFax());
            if (StringUtils.isBlank(contactOffice.getEmail())) {
                contactOffice.setEmail("-");
            }
            contactOfficeEmail.setText(contactOffice.getEmail());
            if (StringUtils.isBlank(contactOffice.getOpenHours())) {
                contactOffice.setOpenHours("-");
            }
            contactOfficeWorkingHours.setText(contactOffice.getOpenHours());
        }
    }

    /**
     * Handles the contact request on behalf of the fragment, writing into its fields.
     */
    private class GetContactsListener extends GenericListener<ContactCountry[]> {

        @Override
        public void onError(SpiceException ex) {
            // On failure an alert crouton is shown and contactCountries keeps its previous value,
            // so the country picker gets null if no request has succeeded yet.
            Crouton.showText(getActivity(), R.string.getProfileError, Style.ALERT);
        }

        @Override
        public void onSuccess(ContactCountry[] countries) {
            // Only stores the result; no view is refreshed, so the countries are first used when
            // the country picker is opened.
            contactCountries = countries;
        }
    }
}
