/*
 * Hosts two ContactFragment children, one in LOCAL and one in WORLD state, and loads the contact
 * data they both display. onCreate starts the SpiceManager, finds the children by tag or creates
 * and adds them, then sends GetContactRequest. GetContactListener hands the result to both
 * children and hides the progress view, or shows the error view on failure. On phones the children
 * share one frame and a radio group shows one at a time; on tablets each has its own container
 * inside tabletView. The refresh menu item repeats the request, and progressState lets a recreated
 * view go straight back to the content.
 */
package pl.norletro.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.fragments.base.BaseFragmentNoTrack;
import pl.norletro.mobile.model.ContactCountry;
import pl.norletro.mobile.requests.GetContactRequest;
import pl.norletro.mobile.rest.GenericListener;
import pl.norletro.mobile.rest.LotSpiceService;
import pl.norletro.mobile.utils.BusProvider;
import pl.norletro.mobile.utils.TabletHelper;

public class ContactContainerFragment extends BaseFragmentNoTrack {

	/**
	 * Root inflated in onCreateView; setupViews looks up every other view inside it.
	 */
	private View view;

	private RadioGroup radioGroup = null;

	private ContactFragment worldFragment = null;

	private ContactFragment localFragment = null;

	private FragmentManager fManager = null;

	private LinearLayout contentLayout = null;

	private LinearLayout progressLayout = null;

	/**
	 * Inflated only on tablets; on phones it stays null and getContentView returns contentLayout
	 * instead.
	 */
	private View tabletView;

	/**
	 * True until the first showProgress(false); onCreateView reapplies only the false case, since
	 * a fresh view already shows progress.
	 */
	private boolean progressState = true;

	/**
	 * Started in onCreate and stopped in onDestroy; loadData needs it started before it executes a
	 * request.
	 */
	private SpiceManager contentManager = new SpiceManager(LotSpiceService.class);

	private SharedUserData userData = null;

	private FrameLayout frameLayout = null;

	/**
	 * Inflated once in onCreate with no parent, so it outlives each view and is moved into the new
	 * frameLayout in setupViews.
	 */
	private View errorView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		errorView = inflater.inflate(R.layout.error_view, null);
		fManager = getChildFragmentManager();
		userData = SharedUserData.getInstance(getActivity());
		contentManager.start(getActivity());
		FragmentTransaction ft = fManager.beginTransaction();
		// Looking up the tag first reuses a child the child FragmentManager has restored, so no
		// second copy is added to the same container.
		if (localFragment == null) {
			localFragment = (ContactFragment) fManager.findFragmentByTag("localFragment");
		}
		if (localFragment == null) {
			localFragment = new ContactFragment();
			localFragment.setState(ContactFragment.LOCAL);
			// The tablet container ids live in tabletView, which setupViews adds to the frame
			// layout; on phones both children go into one frame and the radio group hides one of
			// them.
			if (TabletHelper.isTablet(getActivity())) {
				ft.add(R.id.tablet_contact_container__local, localFragment, "localFragment");
			} else {
				ft.add(R.id.fragment_contact_container__frame, localFragment, "localFragment");
			}
		}
		if (worldFragment == null) {
			worldFragment = (ContactFragment) fManager.findFragmentByTag("worldFragment");
		}
		if (worldFragment == null) {
			worldFragment = new ContactFragment();
			worldFragment.setState(ContactFragment.WORLD);
			if (TabletHelper.isTablet(getActivity())) {
				ft.add(R.id.tablet_contact_container__world, worldFragment, "worldFragment");
			} else {
				ft.add(R.id.fragment_contact_container__frame, worldFragment, "worldFragment");
			}
		}
		ft.commit();
		// Runs the request once per onCreate; the result comes back in GetContactListener.
		loadData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Refresh hides the error view and shows progress before requesting again.
				showErrorView(false);
				showProgress(true);
				loadData();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadData() {
		// Request parameters are the market code of the user's other market and the current
		// language code.
		contentManager.execute(new GetContactRequest(userData.getMarketOther().getMarketCode(), userData.getLanguage().getLanguageCode()),
				new GetContactListener());
	}

	@Override
	protected View getErrorView() {
		return errorView;
	}

	@Override
	protected View getContentView() {
		return TabletHelper.isTablet(getActivity()) ? tabletView : contentLayout;
	}

	@Override
	protected View getProgressView() {
		return progressLayout;
	}

	@Override
	public void showProgress(boolean state) {
		// Remembered so onCreateView can restore the content state when a new view is built for
		// this same instance.
		progressState = state;
		super.showProgress(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be inflated before setupViews, which adds it to the frame layout.
		if (TabletHelper.isTablet(getActivity())) {
			tabletView = inflater.inflate(R.layout.tablet_contact_container, null);
		}
		view = inflater.inflate(R.layout.fragment_contact_container, null);
		setupViews();
		if (!progressState) {
			showProgress(progressState);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		contentManager.shouldStop();
		super.onDestroy();
	}

	private void setupViews() {
		frameLayout = (FrameLayout) view.findViewById(R.id.fragment_contact_container__frame_layout);
		progressLayout = (LinearLayout) view.findViewById(R.id.fragment_contact_container__progress);
		contentLayout = (LinearLayout) view.findViewById(R.id.fragment_contact_container__content);
		if (!TabletHelper.isTablet(getActivity())) {
			radioGroup = (RadioGroup) view.findViewById(R.id.fragment_contact_container__radiogroup);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Both children are hidden first and only the checked one is shown; an id
					// matching neither case leaves both hidden.
					FragmentTransaction ft = fManager.beginTransaction();
					if (localFragment != null) {
						ft.hide(localFragment);
					}
					if (worldFragment != null) {
						ft.hide(worldFragment);
					}
					switch (checkedId) {
						case R.id.fragment_contact_container__radio1:
							ft.show(localFragment);
							break;
						case R.id.fragment_contact_container__radio2:
							ft.show(worldFragment);
							break;
					}

					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.commit();
				}
			});
			// Checking the first button fires the listener above, so on phones the local child is
			// shown first.
			radioGroup.check(R.id.fragment_contact_container__radio1);
		}
		errorView.setVisibility(View.GONE);
		// The error view survives from an earlier view; addView throws IllegalStateException if it
		// still has a parent.
		if (errorView.getParent() != null) {
			((ViewGroup) errorView.getParent()).removeView(errorView);
		}
		frameLayout.addView(errorView);
		// Each new view starts with the content hidden and the progress showing.
		contentLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		// On tablets tabletView is the content view and stays hidden until loading ends.
		if (TabletHelper.isTablet(getActivity())) {
			contentLayout.setVisibility(View.GONE);
			tabletView.setVisibility(View.GONE);
			frameLayout.addView(tabletView);
		}
	}

	private class GetContactListener extends GenericListener<ContactCountry[]> {

		@Override
		public void onError(SpiceException ex) {
			showErrorView(true);
		}

		@Override
		public void onSuccess(ContactCountry[] cc) {
			// Both children get the same array; each picks its own default country and city from
			// it.
			localFragment.setContactCountryList(cc);
			worldFragment.setContactCountryList(cc);
			showProgress(false);
		}
	}
}
