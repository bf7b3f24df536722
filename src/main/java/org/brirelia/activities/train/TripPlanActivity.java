/*
 * Hosts one check-in or taxi fragment, chosen from intent extras, with the toolbar hidden. When a
 * hosted fragment reports id 109, a TripOfferFragment is added on top. For results under request
 * codes 101 and 5, it hands a RESULT_OK intent back to its own caller and finishes. Analytics
 * start and stop are reported with the activity lifecycle.
 */
package org.brirelia.activities.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.BaseFragmentActivity;
import org.brirelia.activities.train.fragments.CheckinTransportListFragment;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.hotels.fragments.CheckinHotelListFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.BoardTaxiFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiAfterEventFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiAfterTrain;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeTrain;
import org.brirelia.transport.fragments.TripOfferFragment;

public class TripPlanActivity extends BaseFragmentActivity implements
		OnFragmentInteractionListener {

	private final String TAG = TripPlanActivity.class.getSimpleName();

	public static final String OPEN_CHECKIN_SCREEN_EXTRA = "open.screen.CheckinListActivity";
	public static final String TAXI_VARIANT = "taxiVariant";
	public static final String TRIP_PLAN_CHECKIN = "TRIP_PLAN_CHECKIN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activities);
		
		Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
		toolbar.setVisibility(View.GONE);

		switchTripActionFragment();

	}

	/**
	 * OPEN_CHECKIN_SCREEN_EXTRA picks the screen. 3 shows the transport check-in list, 2 shows the
	 * hotel list, and 5 shows a taxi fragment. Any other code, including 0 when the extra is
	 * absent, adds no fragment. With no extras at all, nothing is shown either.
	 */
	private void switchTripActionFragment() {
		int actionCode;
		String taxiVariant;
		int isBefore;
		int tripId;
		if (getIntent().getExtras() != null) {
			
			actionCode = getIntent().getExtras().getInt(OPEN_CHECKIN_SCREEN_EXTRA);
			taxiVariant = getIntent().getExtras().getString(TAXI_VARIANT);
			// isBefore and trip_id default to -1 when missing. They are used only by case 3.
			isBefore = getIntent().getExtras().getInt("isBefore", -1);
			tripId = getIntent().getExtras().getInt("trip_id", -1);

			switch (actionCode) {
				case 3:
					replaceFragment(
							CheckinTransportListFragment.getInstance(isBefore, tripId, true),
							false);
	
					break;
	
				case 2:
					replaceFragment(CheckinHotelListFragment.getInstance(),
							false);
	
					break;
	
				case 5:
					if(taxiVariant != null)
					{
						int type = -1;
						// String matching is exact. "TAXI EVENT BEFORE " and "TAXI HOTEL BEFORE "
						// include a trailing space, so the extra must carry it too. Any unmatched
						// variant leaves type at -1 and no fragment is added.
						switch (taxiVariant) {
							case "TAXI TRAIN BEFORE":
								type = 0;
								break;
							case "TAXI TRAIN AFTER":
								type = 1;
								break;
							case "TAXI EVENT BEFORE ":
								type = 2;
								break;
							case "TAXI EVENT AFTER":
								type = 3;
								break;
							case "TAXI HOTEL BEFORE ":
								type = 4;
								break;
							case "TAXI HOTEL AFTER":
								type = 5;
								break;
						}
	
						// Each type gets the same label it was matched from. Both hotel types use
						// BoardTaxiFragment, told apart only by that label. For example, "TAXI
						// HOTEL AFTER" maps to type 5, which becomes BoardTaxiFragment with "TAXI
						// HOTEL AFTER".
						switch (type) {
							case 0:
								replaceFragment(
										TaxiBeforeTrain.newInstance("TAXI TRAIN BEFORE", true),
										false);
								break;
							case 1:
								replaceFragment(
										TaxiAfterTrain.newInstance("TAXI TRAIN AFTER", true),
										false);
								break;
							case 2:
								replaceFragment(
										TaxiBeforeEventFragment.newInstance("TAXI EVENT BEFORE ", true),
										false);
								break;
							case 3:
								replaceFragment(
										TaxiAfterEventFragment.newInstance("TAXI EVENT AFTER", true),
										false);
								break;
							case 4:
								replaceFragment(
										BoardTaxiFragment.newInstance("TAXI HOTEL BEFORE ", true),
										false);
								break;
							case 5:
								replaceFragment(
										BoardTaxiFragment.newInstance("TAXI HOTEL AFTER", true),
										false);
								break;
						}
					}
					
					break;
			}
		}
	}

	/**
	 * No loading indicator here; requests from hosted fragments have no visible effect.
	 */
	@Override
	public void showLoading(boolean show) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			// The toolbar home button acts as back.
			case android.R.id.home:
	
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onFragmentInteraction(int fragmentId, Bundle data) {
		// Only id 109 is handled; its bundle is passed straight to TripOfferFragment. Other ids
		// are ignored.
		switch (fragmentId) {
			case 109:
				addFragment(TripOfferFragment.newInstance(data), true);
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onResult TripPlanActivity" + requestCode);
		// On success from request 101, isBefore is read from this activity's own launch intent,
		// not from the result. getInt without a default gives 0 if the key is missing. The caller
		// then receives fromCheckin=1 plus that value.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				int isBefore = getIntent().getExtras().getInt(
						"isBefore");
				Intent mIntent = new Intent();
				mIntent.putExtra("fromCheckin", 1);
				mIntent.putExtra("isBefore", isBefore);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	
		// On success from request 5, the five values are copied under the same keys into a fresh
		// result intent. Missing keys default to -1, or 0 for PARENT TYPE. Results that are not OK
		// leave this activity open.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
	
				int isTaxiBefore = data.getIntExtra(
						"isTaxiBefore", -1);
				int parentType = data.getIntExtra("PARENT TYPE", 0);
				int isBefore = data.getIntExtra("isBefore", -1);
				int position = data.getIntExtra("POSITION", -1);
				int checkInId = data.getIntExtra("TAXI CHECK IN", -1);
	
				Intent mIntent = new Intent();
				mIntent.putExtra("isTaxiBefore", isTaxiBefore);
				mIntent.putExtra("isBefore", isBefore);
				mIntent.putExtra("PARENT TYPE", parentType);
				mIntent.putExtra("POSITION", position);
				mIntent.putExtra("TAXI CHECK IN", checkInId);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}
}
