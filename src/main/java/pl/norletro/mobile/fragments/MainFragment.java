/*
 * Runs the home screen: a carousel of up to five promotions above five shortcut tiles. onCreate
 * registers on the event bus, reads the "state" argument, starts a SpiceManager and loads a font.
 * onCreateView inflates the layout, wires the tiles, hides the carousel and error image, then
 * calls loadData. loadData sends a promotions request only when both language and market are
 * known. GetPromotionsListener either builds carousel pages from the sorted, trimmed list or shows
 * the error image. A SetMarketEvent reruns loadData, and onDestroy reverses the registration and
 * the manager start done in onCreate.
 */
package pl.norletro.mobile.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.SetMarketEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.Promotion;
import pl.norletro.mobile.model.responses.PromotionListResponse;
import pl.norletro.mobile.requests.GetPromotionsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.rest.ServiceConst;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.ExternalLinks;
import pl.norletro.mobile.utils.ImageLoaderHelper;
import pl.norletro.mobile.utils.TabletHelper;

public class MainFragment extends BaseFragment {

    //region Mode
    public static int MODE_NAVIGATION = 0;
    public static int MODE_PROMO = 1;
    //endregion

    //region UI
    private ProgressBar promoProgress;
    /**
     * The progress bar, carousel and error image share the promo slot; once a request finishes the
     * progress bar is hidden and exactly one of the other two is shown.
     */
    private CarouselView carouselView;
    private ImageView promoError;

    private LinearLayout findFlightsLayout, contactActionLayout;
    private LinearLayout flightStatusLayout, manageReservationLayout, checkinOnlineLayout;
    //endregion

    private View view;
    /**
     * Holds the last value passed to showProgress.
     */
    private boolean progressState = false;
    private int state;
    /**
     * One manager per fragment, started in onCreate and stopped in onDestroy; requests run through
     * it deliver their results to the listener passed with them.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);
    /**
     * Shared user data read at the moment a request or page is built, so a changed market or
     * language is picked up on the next load.
     */
    private SharedUserData userData = null;
    /**
     * Loaded once in onCreate and applied to each carousel page's title and button text.
     */
    Typeface latoTypeface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets setSelectedMarket receive SetMarketEvent; onDestroy unregisters to
        // match.
        BusProvider.getInstance().register(this);

        // getArguments() must be non-null here or onCreate throws; a missing "state" key yields 0.
        state = getArguments().getInt("state");
        userData = SharedUserData.getInstance(getActivity());
        contentManager.start(getActivity());
        latoTypeface = Typeface.createFromAsset(
                getActivity().getAssets(), "fonts/Lato-Regular.ttf");
    }

    /**
     * Returns a value in the inclusive range [min, max]: for min 2 and max 5, nextInt(4) gives
     * 0..3, plus 2 gives 2..5. max must be at least min, since Random.nextInt rejects a bound of
     * zero or less.
     */
    public int randomInt(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * If language or market is still null, no request is sent and the promo slot keeps its current
     * visibility. A later SetMarketEvent retries the load.
     */
    private void loadData() {
        if (userData.getLanguage() != null && userData.getMarketOther() != null) {
            contentManager.execute(new GetPromotionsRequest(userData.getMarketOther().getMarketCode(),
                    userData.getLanguage().getLanguageCode(), userData.getCustomerId(),
                    userData.getProfileId(), false), new GetPromotionsListener());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_main, null);

        setupViews();

        // Both outcome views stay hidden until the request answers; the progress bar keeps
        // whatever visibility the layout gives it.
        carouselView.setVisibility(View.GONE);
        promoError.setVisibility(View.GONE);

        // The request is sent on every view creation, so a recreated view reloads the promotions.
        loadData();
        return view;
    }

    @Override
    public void showProgress(boolean state) {
        progressState = state;
        super.showProgress(state);
    }


    /**
     * Must run after view is inflated. Each of the five tiles only posts a SetScreenEvent with a
     * MainActivity screen constant, leaving the screen change to whoever handles the event.
     */
    private void setupViews() {
        promoProgress = (ProgressBar) view.findViewById(R.id.fragment_main_promo_progress);
        carouselView = (CarouselView) view.findViewById(R.id.fragment_main_promo_carousel);
        promoError = (ImageView) view.findViewById(R.id.fragment_main_promo_error);
        findFlightsLayout = (LinearLayout) view.findViewById(R.id.fragment_main_find_flights);
        findFlightsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.BUY_TICKET));

            }
        });

        contactActionLayout = (LinearLayout) view.findViewById(R.id.fragment_main_contact_action);
        contactActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.CONTACT));
            }
        });

        flightStatusLayout = (LinearLayout) view.findViewById(R.id.fragment_main_flight_status_action);
        flightStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.FLIGHT_STATUS));
            }
        });

        manageReservationLayout = (LinearLayout) view.findViewById(R.id.fragment_main_manage_reservation_action);
        manageReservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.CHECK_RESERVATION));
            }
        });

        checkinOnlineLayout = (LinearLayout) view.findViewById(R.id.fragment_main_checkin_action);
        checkinOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SetScreenEvent(MainActivity.ONLINE_CHECKIN));

            }
        });
    }

    /**
     * Reads the market code directly, so a market must already be set in userData.
     */
    private void openCarsWebsite() {
        ExternalLinks.openCars(getActivity(), userData.getMarketOther().getMarketCode());
    }

    /**
     * A market change reloads the promotions under the same language and market guard as the first
     * load.
     */
    @Subscribe
    public void setSelectedMarket(SetMarketEvent event) {
        loadData();
    }


    private class GetPromotionsListener extends GenericListener<PromotionListResponse> {

        @Override public void onError(SpiceException ex) {
            // Any request failure hides the progress and any earlier carousel and shows the error
            // image, as an empty list does.
            promoProgress.setVisibility(View.GONE);
            promoError.setVisibility(View.VISIBLE);
            carouselView.setVisibility(View.GONE);
        }

        /**
         * A null or empty list takes the same path as an error: the error image is shown.
         */
        @Override public void onSuccess(PromotionListResponse promotionListResponse) {
            if (promotionListResponse.getPromotions() != null && promotionListResponse.getPromotions().size() > 0) {
                ArrayList<Promotion> promotions = promotionListResponse.getPromotions();
                // Sorts the response's own list in place by Promotion's natural ordering, so the
                // order of the pages depends on Promotion.compareTo.
                Collections.sort(promotions);

                // Keeps the first five after sorting; with 8 promotions, indexes 0 to 4 are kept.
                // The sublist is copied so it no longer views the original list.
                if (promotions.size() > 5) {
                    promotions = new ArrayList<>(promotions.subList(0, 5));
                }
                // A final copy that the anonymous ViewListener can capture.
                final ArrayList<Promotion> finalPromotions = new ArrayList<>(promotions);

                ViewListener viewListener = new ViewListener() {
                    @Override
                    public View setViewForPosition(int position) {
                        View view = getActivity().getLayoutInflater().inflate(
                                R.layout.promo_carousel_layout, null);
                        final Promotion currentPromo = finalPromotions.get(position);

                        TextView promoTitleTextView = (TextView) view.findViewById(R.id.fragment_main_promo_header);
                        promoTitleTextView.setText(currentPromo.getPromotionBasicDescription().getTitle());
                        promoTitleTextView.setTypeface(latoTypeface);

                        // Tablets and phones request different image files for the same promotion.
                        final String photoType;
                        if (TabletHelper.isTablet(getActivity())) {
                            photoType = "app-tablet.jpg";
                        }else {
                            photoType = "app-phone.jpg";
                        }

                        // Example: resource path "/p1", market "PL", language "EN" on a phone
                        // gives PROMOTIONS_URL + "/p1/pl/en/app-phone.jpg". Market and language
                        // must still be non-null when the page is built.
                        String photoUrl = ServiceConst.PROMOTIONS_URL + currentPromo.getResourcePath() + "/"
                                + userData.getMarketOther().getMarketCode().toLowerCase() + "/"
                                + userData.getLanguage().getLanguageCode().toLowerCase() + "/"
                                + photoType;

                        final ImageView promoBackground = (ImageView) view.findViewById(R.id.fragment_main_promo_background);
                        ImageLoader imageLoader = ImageLoaderHelper.getImageLoaderInstance(getActivity());

                        // The image loads asynchronously into the background view; the page is
                        // returned without waiting for it.
                        imageLoader.displayImage(photoUrl, promoBackground);

                        LinearLayout goToPromoButton = (LinearLayout) view.findViewById(R.id.fragment_main_promo_button);

                        // The cast requires the button's background to be a GradientDrawable; its
                        // fill is then set to white.
                        GradientDrawable drawable = (GradientDrawable) goToPromoButton.getBackground();
                        drawable.setColor(Color.parseColor("#ffffff"));
                        TextView goToPromoText = (TextView) view.findViewById(R.id.fragment_main_promo_button_text);
                        goToPromoText.setTypeface(latoTypeface);
                        // Falls back to the use_now string when the subtitle is null, empty or
                        // whitespace.
                        if (StringUtils.isNotBlank(currentPromo.getPromotionBasicDescription().getSubtitle())) {
                            goToPromoText.setText(currentPromo.getPromotionBasicDescription().getSubtitle());
                        }else {
                            goToPromoText.setText(getString(R.string.use_now));
                        }

                        // Passes both the id and the whole serializable promotion to
                        // PromotionDetailsActivity. The cast requires the host activity to be a
                        // MainActivity.
                        View.OnClickListener promoListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle extras = new Bundle();
                                extras.putLong("promoId", currentPromo.getPromotionId());
                                extras.putSerializable("promo", currentPromo);
                                Intent intent = new Intent(getActivity(), PromotionDetailsActivity.class);
                                intent.putExtras(extras);
                                startActivity(intent);
                                ((MainActivity) getActivity()).noTrack = true;
                            }
                        };

                        goToPromoButton.setOnClickListener(promoListener);

                        return view;
                    }
                };

                // set viewListener for custom view
                carouselView.setViewListener(viewListener);
                // The page count equals the trimmed list size, between 1 and 5, which bounds the
                // indexes setViewForPosition receives.
                carouselView.setPageCount(finalPromotions.size());
                promoProgress.setVisibility(View.GONE);
                carouselView.setVisibility(View.VISIBLE);
                promoError.setVisibility(View.GONE);
            }else {
                promoProgress.setVisibility(View.GONE);
                promoError.setVisibility(View.VISIBLE);
                carouselView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No content or progress view is handed to BaseFragment by this fragment.
     */
    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected View getProgressView() {
        return null;
    }

    /**
     * Reverses onCreate: unregisters from the bus and stops the manager before the base teardown.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }
}
