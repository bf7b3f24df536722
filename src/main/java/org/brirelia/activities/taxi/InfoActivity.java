/*
 * Builds the text of a taxi push from the order number in the intent plus the matching TaxiRide
 * row in the local ORMLite database. The helper is borrowed for the lookup and always released
 * afterwards.
 */
package org.brirelia.activities.taxi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.brirelia.R;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.utils.L;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * A taxi notification opened from its push: the group ride of "order_number", as the app keeps
 * it (route, date, time, car).
 */
public class InfoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// The int extra is widened to long for the DAO's id, and a missing extra gives order 0.
		long order = getIntent().getIntExtra("order_number", 0);
		// The order line comes first, so it shows even when the ride isn't found or the query
		// fails.
		StringBuilder text = new StringBuilder(getString(R.string.taxi_order_number, order));
		DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		try {
			// queryForId returns null when no ride has this id; that case and a SQLException both
			// leave only the order line.
			TaxiRide ride = helper.getTaxiRideDao().queryForId(order);
			if (ride != null) {
				for (String value : new String[] {ride.getAddressStringFrom(), ride.getAddressStringTo(),
						ride.getDateOfRide(), ride.getTimeOfRide(), ride.getCarIdentifier()}) {
					// Empty or null fields are skipped, so no blank lines appear.
					if (!TextUtils.isEmpty(value)) text.append('\n').append(value);
				}
			}
		} catch (SQLException e) {
			L.e(e.toString());
		} finally {
			// The release in finally balances getHelper on every path.
			OpenHelperManager.releaseHelper();
		}
		((TextView) findViewById(R.id.info_text)).setText(text);
	}
}
