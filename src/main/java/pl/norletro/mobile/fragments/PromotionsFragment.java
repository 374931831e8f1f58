/*
 * Loads the promotion list for the stored market, language, customer and profile, and shows it in
 * a list on phones or a grid on tablets. A tap opens PromotionDetailsActivity. The request starts
 * in onCreate, before any view exists, so the adapter and the response are kept in fields and
 * setupViews reattaches them to each new view. GetPromotionsListener fills the adapter, shows the
 * empty view for a missing or empty promotion list, and turns progress off, which also clears
 * progressState so a later onCreateView knows loading has ended. On tablets, progress and error
 * changes are posted on the bus instead of being shown here.
 */
package pl.norletro.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.activities.PromotionDetailsActivity;
import pl.norletro.mobile.adapters.PromotionAdapter;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.events.SetErrorViewEvent;
import pl.norletro.mobile.events.SetProgressEvent;
import pl.norletro.mobile.events.SetPromotionIdEvent;
import pl.norletro.mobile.events.SetScreenEvent;
import pl.norletro.mobile.fragments.base.BaseFragment;
import pl.norletro.mobile.model.responses.PromotionListResponse;
import pl.norletro.mobile.requests.GetPromotionsRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.TabletHelper;

public class PromotionsFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; setupViews looks up every child view from it.
     */
    private View view;

    private Activity activity = null;
    private RelativeLayout contentLayout = null;
    private LinearLayout progressLayout = null;
    /**
     * True from onCreate until the listener's onSuccess calls showProgress(false); onCreateView
     * reads it to restore that state on a freshly inflated view.
     */
    private boolean progressState = false;

    /**
     * Started in onCreate and told to stop in onDestroy; every loadData call runs its request
     * through it.
     */
    private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);

    private SharedUserData userData = null;

    private ListView listView =null;
    private GridView gridView =null;
    /**
     * Last response passed to onSuccess. It stays null until the first success, which lets
     * setupViews tell "not loaded yet" from "loaded but empty".
     */
    private PromotionListResponse promotionList = null;
    /**
     * Created once in onCreate and kept across view recreation, so items loaded while no view
     * existed appear as soon as setupViews attaches it.
     */
    private PromotionAdapter adapter = null;
    private View promotionListEmpty;
    private FrameLayout frameLayout;
    private View errorView;

    /**
     * The empty view is hidden first so a refresh does not keep showing it while the new request
     * runs; it is still null before the first onCreateView.
     */
    private void loadData(){
        if(promotionListEmpty != null ) promotionListEmpty.setVisibility(View.GONE);

        // Each call sends a new request with a new listener, and every onSuccess clears and
        // refills the one shared adapter.
        contentManager.execute(new GetPromotionsRequest(userData.getMarketOther()
                .getMarketCode(),
                userData.getLanguage()
                        .getLanguageCode(),
                userData.getCustomerId(),
                userData.getProfileId(),
                false),
                new GetPromotionsListener());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posts the promotions screen id on the bus on each configuration change.
        BusProvider.getInstance().post(new SetScreenEvent(MainActivity.PROMOTIONS));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTitle = R.string.fragment_promotions__title;
        setHasOptionsMenu(true);
        // Inflated once without a parent so it can outlive the fragment's view; setupViews moves
        // it into each new frame.
        errorView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.error_view, null);

        activity = getActivity();
        userData = SharedUserData.getInstance(getActivity());
        contentManager.start(getActivity());

        adapter = new PromotionAdapter(getActivity());

        // Set before loadData so onCreateView leaves the progress view showing while the first
        // request runs.
        progressState = true;

        loadData();

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_reengage", 200);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_list_view", eventValue);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_refresh:
                // Refresh shows progress and hides any earlier error before reloading; the result
                // still comes from the superclass.
                showProgress(true);
                showErrorView(false);
                loadData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        contentManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void showProgress(boolean state){
        // Recorded before either branch so onCreateView can replay a false state on tablets as
        // well as on phones.
        progressState = state;
        if(TabletHelper.isTablet(getActivity())){
            BusProvider.getInstance().post(new SetProgressEvent(state));
        }else {
            super.showProgress(state);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_promotions, null);
        setupViews();

        // Only a finished load is replayed; while loading, setupViews has already shown progress
        // on phones.
        if (!progressState) showProgress(progressState);
        return view;
    }

    @Override
    protected View getErrorView(){
        return errorView;
    }

    @Override
    protected View getContentView(){
        return contentLayout;
    }

    @Override
    protected View getProgressView(){
        return progressLayout;
    }

    @Override
    public void showErrorView(boolean state){
        // Tablets hand the error state to the bus; phones let BaseFragment toggle the view
        // returned by getErrorView.
        if(TabletHelper.isTablet(getActivity())){
            BusProvider.getInstance().post(new SetErrorViewEvent(state));
        } else {
            super.showErrorView(state);
        }
    }

    private void setupViews(){
        frameLayout = (FrameLayout) view.findViewById(R.id.fragment_promotions__frame);

        progressLayout = (LinearLayout) view.findViewById(R.id.fragment_promotions__progress);
        contentLayout =  (RelativeLayout) view.findViewById(R.id.fragment_promotions__content);
        promotionListEmpty = view.findViewById(R.id.fragment_promotions__empty);
        // Shown when an empty list has already arrived, possibly before this view existed.
        promotionListEmpty.setVisibility(promotionList != null && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        // Phones start with content hidden and progress visible; on tablets the layouts stay as
        // inflated and progress goes through the bus.
        if(!TabletHelper.isTablet(getActivity())){
            contentLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        if(TabletHelper.isTablet(getActivity())){
            gridView = (GridView) view.findViewById(R.id.fragment_promotions__gridview);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Bundle extras = new Bundle();
                    // position indexes the adapter. The grid passes the promotion id and the
                    // serialized promotion, as the list does.
                    extras.putLong("promoId",adapter.getItem(position).getPromotionId());
                    extras.putSerializable("promo",adapter.getItem(position));

                    Intent intent = new Intent(getActivity(), PromotionDetailsActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    ((MainActivity)getActivity()).noTrack = true;
                }
            });
            // Rounded image corners are turned on only for the grid.
            adapter.setRoundImageCorners(true);
            gridView.setAdapter(adapter);
        } else {
            listView = (ListView) view.findViewById(R.id.fragment_promotions__listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if(TabletHelper.isTablet(getActivity())){
                        BusProvider.getInstance().post(new SetPromotionIdEvent(adapter.getItem(position).getPromotionId()));
                    } else {
                        Bundle extras = new Bundle();
                        extras.putLong("promoId",adapter.getItem(position).getPromotionId());
                        extras.putSerializable("promo",adapter.getItem(position));

                        Intent intent = new Intent(getActivity(), PromotionDetailsActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        ((MainActivity)getActivity()).noTrack = true;
                    }
                }
            });
            listView.setAdapter(adapter);
        }

        // errorView is inflated once in onCreate and attached here, hidden, after leaving the frame
        // of any earlier view; showErrorView toggles it.
        errorView.setVisibility(View.GONE);
        if (errorView.getParent() != null) ((ViewGroup) errorView.getParent()).removeView(errorView);
        frameLayout.addView(errorView);
    }

    private class GetPromotionsListener extends GenericListener<PromotionListResponse> {
        @Override
        public void onError(SpiceException ex){
            // Only the error view is shown here; progress is left as it was, and the refresh menu
            // item hides the error again before reloading.
            showErrorView(true);
        }

        @Override
        public void onSuccess(PromotionListResponse promotionListResponse){
            // Stored before the checks so setupViews can tell an empty result from no result. A
            // null response leaves the adapter empty without showing the empty view.
            promotionList = promotionListResponse;
            adapter.removeAll();
            if(promotionListResponse != null){
                if(promotionListResponse.getPromotions() == null || promotionListResponse.getPromotions().size() == 0 ) {
                    if (promotionListEmpty != null) promotionListEmpty.setVisibility(View.VISIBLE);
                } else {
                    // Sorts the response's own list in place by the promotions' natural order,
                    // then copies it into the adapter.
                    Collections.sort(promotionListResponse.getPromotions());
                    adapter.addAll(promotionListResponse.getPromotions());
                }
            }

            // Also sets progressState to false, for empty and null responses as well.
            showProgress(false);
        }
    }

}
