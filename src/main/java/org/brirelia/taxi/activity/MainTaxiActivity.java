/*
 * Hosts the taxi screens in one container. On creation it starts SavePhoneNumberService when
 * online, and, if Play services are available, adds the board fragment or reattaches it after
 * recreation. While the activity is started, an inner listener receives EventBus events and opens
 * a rating or group screen for a clicked row, a recreated board, or the ride history. The fm field
 * is set only when the Play services check passes, and all three handlers use it. Back navigation
 * pops the fragment back stack and finishes the activity once the stack is empty.
 */
package org.brirelia.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.event.fragment.BaseFragmentActivity;
import org.brirelia.taxi.fragment.GroupTaxiFragment;
import org.brirelia.taxi.fragment.RatingPassengersFragment;
import org.brirelia.taxi.fragment.TaxiHistoryFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.BoardTaxiFragment;
import org.brirelia.taxi.pojo.HistoryOpenEvent;
import org.brirelia.taxi.pojo.RecreateRideEvent;
import org.brirelia.taxi.pojo.RowClickEvent;
import org.brirelia.taxi.service.SavePhoneNumberService;
import org.brirelia.taxi.utility.TaxiRideHolder;
import org.brirelia.taxi.utility.util.GpsUtil;

public class MainTaxiActivity extends BaseFragmentActivity
{
	private FragmentManager fm;

	/**
	 * Registered in onStart and unregistered in onStop, so events trigger fragment transactions
	 * only while the activity is started.
	 */
	private final EventBusEventListener mEventBusEventListener = new EventBusEventListener();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_taxi);
		saveTaxiPhoneNumbers();
		// When the check fails, no fragment is added and fm stays null. The activity then either
		// shows a recovery dialog or finishes.
		if (checkPlayServices())
		{
			fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag(BoardTaxiFragment.FRAGMENT_TAG);
			// After recreation the tagged fragment already exists, so it is reattached rather than
			// added a second time.
			if (fragment != null)
				fm.beginTransaction().attach(fragment).commit();
			else
			{
				fragment = new BoardTaxiFragment();
				fm.beginTransaction()
						.add(R.id.container, fragment, BoardTaxiFragment.FRAGMENT_TAG)
						.commit();
			}
		}
		initViews();
	}

	private ProgressBar progressSearchCity;

	void initViews()
	{
		progressSearchCity = (ProgressBar) findViewById(R.id.progress_search_city);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating any menu items.
		return true;
	}

	/**
	 * Passes the row id to the new fragment as its arguments, under the key "ID".
	 */
	private void setIdInBundle(Fragment fragment, long id)
	{
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		fragment.setArguments(bundle);
	}

	@Override protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		EventBus.getDefault().register(mEventBusEventListener);
		// Any NullPointerException thrown while enabling GPS is logged and swallowed, so onStart
		// still completes.
		try
		{
			GpsUtil.enableGPS(this);
		} catch (NullPointerException e)
		{
			Log.e(GpsUtil.class.getSimpleName(), e.toString());
		}
	}

	@Override protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		EventBus.getDefault().unregister(mEventBusEventListener);
		// Clears the shared ride in TaxiRideHolder each time this activity stops.
		TaxiRideHolder.setTaxiRide(null);
		System.gc();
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
	 * Pops one entry when the back stack has any; when it is empty, back finishes the activity.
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

	private void saveTaxiPhoneNumbers()
	{
		if (Utils.isOnline())
		{
			Intent intent = new Intent(this, SavePhoneNumberService.class);
			startService(intent);
		}
	}

	public class EventBusEventListener
	{
		/**
		 * The status picks the screen, and nothing opens while a rating fragment is already
		 * present. Status 1 or 3 adds a GroupTaxiFragment. Any other status first pops any rating
		 * entry off the back stack, then adds a RatingPassengersFragment. Each new screen is
		 * pushed on the back stack, so back returns to the board. Example: status 2 with id 7
		 * opens the rating screen with ID 7.
		 */
		public void onEventMainThread(RowClickEvent event)
		{
			long id = event.getId();
			short status = event.getStatus();
			Fragment fragment = fm.findFragmentByTag(RatingPassengersFragment.FRAGMENT_TAG);
			if ((fragment == null) && status != 1 && status != 3)
			{
				fragment = new RatingPassengersFragment();
				setIdInBundle(fragment, id);
				fm.popBackStack(RatingPassengersFragment.FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fm.beginTransaction()
						.add(R.id.container, fragment, RatingPassengersFragment.FRAGMENT_TAG)
						.addToBackStack(null)
						.commit();
			}
			else if ((fragment == null) && status == 1)
			{
				fragment = new GroupTaxiFragment();
				setIdInBundle(fragment, id);
				fm.beginTransaction()
						.add(R.id.container, fragment, GroupTaxiFragment.FRAGMENT_TAG)
						.addToBackStack(null)
						.commit();
			}
			else if ((fragment == null) && status == 3)
			{
				fragment = new GroupTaxiFragment();
				setIdInBundle(fragment, id);
				fm.beginTransaction()
						.add(R.id.container, fragment, GroupTaxiFragment.FRAGMENT_TAG)
						.addToBackStack(null)
						.commit();
			}
		}

		public void onEventMainThread(RecreateRideEvent event)
		{
			// Adds a new board in recreate mode without a back stack entry;
			// commitAllowingStateLoss lets the transaction run even after state has been saved.
			BoardTaxiFragment fragment = BoardTaxiFragment.newInstance("RECREATE_TAXI", false);
			fm.beginTransaction()
					.add(R.id.container, fragment, BoardTaxiFragment.FRAGMENT_TAG)
					.commitAllowingStateLoss();
		}

		public void onEventMainThread(HistoryOpenEvent event)
		{
			TaxiHistoryFragment fragment = new TaxiHistoryFragment();
			fm.beginTransaction()
					.add(R.id.container, fragment, TaxiHistoryFragment.FRAGMENT_TAG)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Returns true only on SUCCESS. A user-recoverable status shows the Play services error dialog
	 * with request code 1001; any other failure shows a toast and finishes the activity.
	 */
	private boolean checkPlayServices()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(status))
				showErrorDialog(status);
			else
			{
				Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}

	void showErrorDialog(int code)
	{
		GooglePlayServicesUtil.getErrorDialog(code, this, 1001).show();
	}
}
