/*
 * Shows one hotel's details as a single formatted text. The title comes from the "name" extra, and
 * the body is filled from the JSON object that the server returns for the "hotelId" extra. On an
 * error the text is replaced by the no-results string.
 */
package org.brirelia.hotels;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.web.params.RestUrls;

/**
 * A hotel ("hotelId", titled "name") as the server describes it.
 */
public class HotelDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitle(getIntent().getStringExtra("name"));
        final TextView text = (TextView) findViewById(R.id.info_text);
        // A missing extra gives 0, which is still sent in the URL.
        long hotelId = getIntent().getLongExtra("hotelId", 0);
        RequestQueueUtil.getQueue(this).add(new JSONObjectRequest(String.format(RestUrls.HOTEL_INFO, hotelId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject hotel) {
                        // The fields fill hotel_details in the order name, stars, address, phone,
                        // price, description; a missing field takes the default of optString,
                        // optInt or optDouble.
                        text.setText(getString(R.string.hotel_details, hotel.optString("name"), hotel.optInt("stars"),
                                hotel.optString("address"), hotel.optString("phone"), hotel.optDouble("price"),
                                hotel.optString("description")));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        text.setText(R.string.no_results);
                    }
                }));
    }
}
