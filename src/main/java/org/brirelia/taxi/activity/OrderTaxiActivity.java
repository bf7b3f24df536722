/*
 * Shows either the join screen or the group screen for a taxi group, chosen from the launching
 * intent. A "JOIN TO GROUP TAXI" extra, or a VIEW link whose path holds a numeric id, selects
 * JoinToGroupTaxiFragment; with no status, GroupTaxiFragment is shown. Both get arguments copied
 * from the intent extras. When the join fragment reports a click, it is replaced by a group
 * fragment for that order id. The ride in TaxiRideHolder is saved with the instance state and put
 * back on recreation, and a successful result for request 5 is passed back to the caller before
 * the activity finishes.
 */
package org.brirelia.taxi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.BaseFragmentActivity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.JoinToGroupTaxiFragment;
import org.brirelia.taxi.utility.TaxiRideHolder;

public class OrderTaxiActivity extends BaseFragmentActivity implements JoinToGroupTaxiFragment.IJoinToGroupTaxi
{
	private FragmentManager fm;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Puts the saved ride back into the shared holder before any fragment is built or
		// recreated.
		if (savedInstanceState != null)
		{
			TaxiRide ride = (TaxiRide) savedInstanceState.getSerializable("taxiRide");
			TaxiRideHolder.setTaxiRide(ride);
		}
		setContentView(R.layout.activity_order_taxi);
		initWidget();
		initToolbar();
		// Read before the VIEW check so that a link carrying a valid id can override it.
		String status = getIntent().getStringExtra("JOIN TO GROUP TAXI");
		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();
		// For VIEW links, the second path segment is the order id: path /x/42 gives segments ["x",
		// "42"] and ID 42. A segment that does not parse as a long is ignored.
		if (Intent.ACTION_VIEW.equals(action))
		{
			List<String> segments = data.getPathSegments();
			if (segments.size() > 1)
			{
				String idS = segments.get(1);
				try
				{
					long id = Long.parseLong(idS);
					status = "JOIN TO GROUP TAXI";
					// Stored on the intent so that setDataInBundle later reads it as the ID extra.
					getIntent().putExtra("ID", id);
				} catch (NumberFormatException ignored)
				{

				}
			}
		}

		fm = getSupportFragmentManager();
		// Popping with a null name and INCLUSIVE clears every back stack entry, so the screen
		// starts with no stacked fragments.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		if (status != null)
		{
			// A non-null status with any other value adds no fragment at all.
			if ((status).equals("JOIN TO GROUP TAXI"))
			{
				// The tag lookup keeps a second copy from being added when the fragment survived
				// recreation.
				Fragment fragment = fm.findFragmentByTag(JoinToGroupTaxiFragment.FRAGMENT_TAG);
				if (fragment == null)
				{
					fragment = new JoinToGroupTaxiFragment();
					setDataInBundle(fragment);
					fm.beginTransaction().add(R.id.fragmentContainer, fragment,
							JoinToGroupTaxiFragment.FRAGMENT_TAG).commit();
				}
			}
		} else
		{
			Fragment fragment = fm.findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG);
			if (fragment == null)
			{
				fragment = new GroupTaxiFragment();
				setDataInBundle(fragment);
				fm.beginTransaction().add(R.id.fragmentContainer, fragment, GroupTaxiFragment.FRAGMENT_TAG).commit();
			}
		}
	}

	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.bar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setTitle(getResources().getString(R.string.taxi_my_group));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_white);
			actionBar.setHomeAsUpIndicator(drawable);
		}
	}

	/**
	 * Removes the join fragment if one is present. If no group fragment exists yet, it pops one
	 * back stack entry and adds a GroupTaxiFragment whose arguments hold only the given order id
	 * under "ID", not the intent extras.
	 */
	@Override
	public void joinToGroupTaxiBtnClicked(long taxiOrderID)
	{
		fm = getSupportFragmentManager();

		Fragment fragment = fm.findFragmentByTag(JoinToGroupTaxiFragment.FRAGMENT_TAG);
		if (fragment != null)
		{
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}

		fragment = fm.findFragmentByTag(GroupTaxiFragment.FRAGMENT_TAG);
		if (fragment == null)
		{
			fm.popBackStack();
			fragment = new GroupTaxiFragment();
			setDataInBundle(fragment, taxiOrderID, null);
			fm.beginTransaction().add(R.id.fragmentContainer, fragment, GroupTaxiFragment.FRAGMENT_TAG).commit();
		}
	}

	/**
	 * Handles only request code 5 with RESULT_OK. Its five extras are copied to a new intent, with
	 * -1 for missing values (0 for PARENT TYPE), set as this activity's result, and the activity
	 * finishes. Every other result goes only to the superclass.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5
				&& resultCode == RESULT_OK)
		{
			int result = data.getIntExtra("isTaxiBefore", -1);
			int parentType = data.getIntExtra("PARENT TYPE", 0);
			int isBefore = data.getIntExtra("isBefore", -1);
			int position = data.getIntExtra("POSITION", -1);
			int checkInID = data.getIntExtra("TAXI CHECK IN", -1);
			Intent intent = new Intent();
			intent.putExtra("isTaxiBefore", result);
			intent.putExtra("isBefore", isBefore);
			intent.putExtra("PARENT TYPE", parentType);
			intent.putExtra("POSITION", position);
			intent.putExtra("TAXI CHECK IN", checkInID);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Builds arguments from the launching intent: ID defaults to 0, and initBundle adds the other
	 * keys only when they are present. Example: an intent with only ID 42 gives ID 42 and TRIP
	 * PLAN false.
	 */
	private void setDataInBundle(Fragment fragment)
	{
		Intent intent = getIntent();
		Bundle bundle = new Bundle();

		long id = intent.getLongExtra("ID", 0);
		int checkInID = initTrainCheckInVariable(intent);
		String callIndividualTaxiAvailableIds = initTaxiTypeVariable(intent);
		TaxiRide taxiRide = initTaxiRideVariable(intent);

		initBundle(intent, bundle, checkInID, callIndividualTaxiAvailableIds, taxiRide);

		bundle.putLong("ID", id);
		fragment.setArguments(bundle);
	}

	/**
	 * TRIP PLAN is always written, defaulting to false. The taxi type string, the ride and the
	 * train check-in id are added only when non-empty, non-null and non-zero, so a check-in id of
	 * 0 is never passed on.
	 */
	private void initBundle(Intent intent, Bundle bundle, int checkInID, String callIndividualTaxiAvailableIds, TaxiRide taxiRide)
	{
		bundle.putBoolean("TRIP PLAN", intent.getBooleanExtra("TRIP PLAN", false));
		if (!TextUtils.isEmpty(callIndividualTaxiAvailableIds))
			bundle.putString("CALL INDIVIDUAL TAXI", callIndividualTaxiAvailableIds);
		if (taxiRide != null)
			bundle.putSerializable("TAXI RIDE", taxiRide);
		if (checkInID != 0)
			bundle.putInt("TRAIN CHECK IN ID", checkInID);
	}

	/**
	 * Returns 0 when the extra is missing; a NullPointerException during the read also gives 0.
	 */
	private int initTrainCheckInVariable(Intent intent)
	{
		int result = 0;
		try
		{
			result = intent.getIntExtra("TRAIN CHECK IN ID", 0);
		} catch (NullPointerException ignored)
		{

		}
		return result;
	}

	/**
	 * Returns null when the extra is missing or the read throws a NullPointerException.
	 */
	private TaxiRide initTaxiRideVariable(Intent intent)
	{
		TaxiRide result = null;
		try
		{
			result = (TaxiRide) intent.getSerializableExtra("TAXI RIDE");
		} catch (NullPointerException ignored)
		{

		}
		return result;
	}

	private String initTaxiTypeVariable(Intent intent)
	{
		String result = null;
		try
		{
			result = intent.getStringExtra("CALL INDIVIDUAL TAXI");
		} catch (NullPointerException ignored)
		{

		}
		return result;
	}

	/**
	 * Used for a joined order: only ID and, when non-null, TAXI ORDER TYPE are set.
	 */
	private void setDataInBundle(Fragment fragment, long id, String taxiOrderType)
	{
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		if (taxiOrderType != null)
			bundle.putString("TAXI ORDER TYPE", taxiOrderType);
		fragment.setArguments(bundle);
	}


	@Override protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Saves the shared ride so that onCreate can put it back into the holder after recreation; a
	 * null ride is saved as null.
	 */
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("taxiRide", TaxiRideHolder.getTaxiRide());
	}

	/**
	 * Runs before initToolbar, so it configures whatever action bar exists before the toolbar is
	 * installed as the action bar.
	 */
	private void initWidget()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				backStack();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onBackPressed()
	{
		backStack();
	}

	/**
	 * Pops one entry when the back stack has any, and otherwise finishes the activity.
	 */
	private void backStack()
	{
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			if (getSupportFragmentManager().getBackStackEntryCount() == 1)
				getSupportFragmentManager().popBackStack();
			else
				getSupportFragmentManager().popBackStack();
		else
			finish();
	}
}
