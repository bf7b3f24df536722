/*
 * Shows one row per passenger with an avatar, a name and a star bar, and sends a rating to the
 * server when the user moves the stars. Rows start empty and come through ArrayAdapter's add
 * methods. Every row shares the ride and its DAO: a successful rating changes the passenger in
 * memory and then rewrites the whole ride row. A failed rating puts the stars back and shows the
 * server's comment or a generic error.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.api.TaxiRequestHelper;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.Fonts;
import org.withmyfrieds.db.DatabaseHelper;

/**
 * The passengers of a ride. Once the ride is finished (status 2) the user rates the others; a
 * rating the server takes is kept with the ride in the history.
 */
public class PassengersListAdapter extends ArrayAdapter<Passenger> {

    /**
     * The ride whose id goes into each rating call and which is written back through dao after a
     * rating succeeds.
     */
    private final TaxiRide ride;
    /**
     * Decides whether the stars can be edited; only a value of 2 unlocks them.
     */
    private final short status;
    private final Dao<TaxiRide, Long> dao;

    public PassengersListAdapter(Context context, TaxiRide ride, short status, DatabaseHelper helper, Dao<TaxiRide, Long> dao) {
        super(context, R.layout.row_passenger_list, new ArrayList<Passenger>());
        this.ride = ride;
        this.status = status;
        this.dao = dao;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The font is set only on a freshly inflated row; a recycled convertView keeps the font it
        // got then.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_passenger_list, parent, false);
            Fonts.setFontRobotoLight((TextView) convertView.findViewById(R.id.passenger_name), getContext());
        }
        final Passenger passenger = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.passenger_avatar);
        // With an avatar URL, Picasso loads it and falls back to the default image on failure.
        // Without a URL, the default image is set directly, which also replaces any picture left
        // from the row's previous passenger.
        if (passenger.getAvatarIcon() != null) {
            Picasso.with(getContext()).load(Uri.parse(passenger.getAvatarIcon())).error(R.drawable.default_avatar).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
        ((TextView) convertView.findViewById(R.id.passenger_name)).setText(passenger.getName());
        final RatingBar rating = (RatingBar) convertView.findViewById(R.id.passenger_rating);
        // The old listener belongs to whichever passenger this recycled row showed before, so it
        // is removed before setRating and the new value is not delivered to it.
        rating.setOnRatingBarChangeListener(null);
        rating.setRating(passenger.getRating());
        // The bar is editable only when status is 2 and the row is not the user's own. With status
        // 3 every bar is read-only; with status 2 the user's own row stays read-only.
        rating.setIsIndicator(status != 2 || passenger.getPassengerId().equals(UserPreferences.getUserId()));
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                // Only touches by the user send a rating. setRating calls from code, such as the
                // rollback in rate, arrive with fromUser false and are ignored.
                if (fromUser) {
                    rate(passenger, value, bar);
                }
            }
        });
        return convertView;
    }

    /**
     * Sends the new value, and keeps it locally only after the server accepts it.
     */
    private void rate(final Passenger passenger, final float value, final RatingBar bar) {
        TaxiRequestHelper.ratePassenger(getContext(), ride.getId(), passenger.getPassengerId(), value, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The passenger keeps the accepted value, so a later getView shows it.
                passenger.setRating(value);
                try {
                    dao.update(ride);
                } catch (SQLException e) {
                    // A failed local save is only shown as a toast; the server already holds the
                    // rating.
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // passenger still has its old rating here, so the stars move back to the last
                // accepted value, e.g. to 4 after a rejected change from 4 to 2.
                bar.setRating(passenger.getRating());
                String comment = TaxiRequestHelper.errorComment(error);
                // The server's own comment is preferred; when the answer has none, as when no
                // response body arrived, the taxi_server_error text is shown.
                Toast.makeText(getContext(), comment != null ? comment : getContext().getString(R.string.taxi_server_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
