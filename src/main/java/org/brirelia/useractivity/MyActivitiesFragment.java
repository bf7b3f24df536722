/*
 * Hosts three swipeable pages (all activities, transport and events) under matching tabs.
 * onViewCreated builds the child fragments, hands them to a TabsAdapter and sets the action bar
 * title. initialiseTabHost adds tabs tagged 0 to 2 in the same order that getFragments adds pages,
 * so each tab index matches its page index. refreshAllList only works once onViewCreated has
 * created the all-activities page.
 */
package org.brirelia.useractivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.base.activities.BaseMainActivity;
import org.brirelia.core.BaseListFragment;
import org.brirelia.core.BaseTabFragment;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.core.TabsAdapter;

public class MyActivitiesFragment extends BaseTabFragment implements OnFragmentInteractionListener {

	private BaseListFragment transportFragment;
	private BaseListFragment eventsFragment;
	private TabsAdapter pageAdapter;
	private List<Fragment> fList;
	/**
	 * Assigned in getFragments; it stays null until onViewCreated runs.
	 */
	private AllActivitiesListFragment allFragment;

	public static MyActivitiesFragment newInstance() {
		return new MyActivitiesFragment();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);
		// getFragments assigns fList and the three page fields itself.
		fList = getFragments();
		pageAdapter = new TabsAdapter(getChildFragmentManager(), fList);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(this);
		// A limit of 8 exceeds the three pages, so the pager keeps every page alive and their
		// loaded lists survive swipes.
		mViewPager.setOffscreenPageLimit(8);
		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.RIGHT);
		initActionBar();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing before super drops items already in the shared options menu, leaving only what
		// the superclass adds.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void initActionBar() {
		// The cast needs a BaseMainActivity host; any other host, or a null action bar, leaves the
		// title unchanged.
		if (getActivity() instanceof BaseMainActivity) {
			ActionBar actionBar = ((BaseMainActivity) getActivity()).
					getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.activities);
			}
		}
	}

	/**
	 * The add order fixes each page's index and must match the tab order in initialiseTabHost.
	 */
	private List<Fragment> getFragments() {
		fList = new ArrayList<Fragment>();
		allFragment = AllActivitiesListFragment.newInstance();
		fList.add(allFragment);
		transportFragment = TransportListFragment.newInstance();
		fList.add(transportFragment);
		eventsFragment = EventsListFragment.newInstance();
		fList.add(eventsFragment);
		return fList;

	}

	public void refreshAllList() {
		allFragment.refreshList();
	}

	/**
	 * Interactions sent up from the child pages are ignored here.
	 */
	@Override
	public void onFragmentInteraction(int intAction, Bundle args) {

	}

	@Override
	protected void initialiseTabHost() {
		FragmentActivity activity = getActivity();
		setupTab(new TextView(activity), "0", getActivity().getString(R.string.all).toUpperCase());
		setupTab(new TextView(activity), "1", getActivity().getString(R.string.transport).toUpperCase());
		setupTab(new TextView(activity), "2", getActivity().getString(R.string.events).toUpperCase());
		mTabHost.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * This is a no-op, so loading requests on this container show nothing; each page shows its own
	 * loading state.
	 */
	@Override
	public void showLoading(boolean showLoading) {
		
	}

}
