/*
 * Loads the ticket types of one event, lets the user set a count for each, shows the running total
 * and sends the chosen counts as a payment order. On create it requests the tickets and fills the
 * adapter. Each count change calls onChange, which recomputes the totals from every row. The pay
 * button builds the order from rows with a count above zero. Both requests carry the user's token
 * header, and any network error on either shows the same "not completed" message.
 */
package org.brirelia.payment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.payment.adapters.PlatonTicketsAdapter;
import org.brirelia.payment.api.PlatonRegisterRequest;
import org.brirelia.payment.interfaces.OnChangeTicketsCount;
import org.brirelia.payment.models.Ticket;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * Buying tickets of an event (extra "event_bundle": the event id): the ticket types on sale, the
 * number of each, the sum, and the order sent to the Platon payment gateway. Only an order the
 * gateway answers "paid" is bought.
 */
public class PlatonActivity extends AppCompatActivity implements OnChangeTicketsCount, View.OnClickListener {

    /**
     * Id from the "event_bundle" extra; it is 0 when the extra is absent and is still sent as is.
     */
    private long mEventId;
    private PlatonTicketsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xFFffffff);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.event_buy_btn_text);
        }
        mEventId = getIntent().getLongExtra("event_bundle", 0);
        mAdapter = new PlatonTicketsAdapter(this);
        mAdapter.setOnChangeTicketsCount(this);
        ((ListView) findViewById(R.id.ticketsList)).setAdapter(mAdapter);
        findViewById(R.id.payButton).setOnClickListener(this);
        // Called once before any tickets arrive, so the total line shows zero tickets and a zero
        // sum instead of the layout's own text.
        onChange(0);
        // An answer without a "tickets" array leaves the list empty; the status and coupons in the
        // answer are not read here.
        RequestQueueUtil.addRequest(this, new PlatonRegisterRequest(mEventId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray tickets = response.optJSONArray("tickets");
                if (tickets != null) {
                    // Gson needs the TypeToken to keep the List element type; boughtTickets is
                    // transient, so every new row starts at 0.
                    List<Ticket> list = GsonUtils.getGson().fromJson(tickets.toString(), new TypeToken<List<Ticket>>() {
                    }.getType());
                    mAdapter.updateItems(list);
                }
            }
        }, getErrorListener()));
    }

    @Override
    public void onChange(int count) {
        // The count argument is not used: totals are summed over all rows, e.g. 2 tickets at 150
        // and 1 at 300 give 3 tickets and a sum of 600, all in int arithmetic.
        int tickets = 0;
        int sum = 0;
        for (Ticket ticket : mAdapter.getTickets()) {
            tickets += ticket.getBoughtTickets();
            sum += ticket.getBoughtTickets() * ticket.getPrice();
        }
        // The currency comes from the event open in the event proxy, not from mEventId; with no
        // open event or no currency the unit is left blank.
        Event event = EventProxyUtil.getEventProxy().getOpenEvent();
        ((TextView) findViewById(R.id.ticketsTotal)).setText(getString(R.string.tickets_total, tickets, sum,
                event != null && event.getCurrency() != null ? event.getCurrency() : ""));
    }

    @Override
    public void onClick(View v) {
        JSONArray order = new JSONArray();
        try {
            for (Ticket ticket : mAdapter.getTickets()) {
                // Only picked types go into the order, e.g. [{"type":"A","count":2}]; when no row
                // is picked the method stops with a hint and sends nothing.
                if (ticket.getBoughtTickets() > 0) {
                    order.put(new JSONObject().put("type", ticket.getType()).put("count", ticket.getBoughtTickets()));
                }
            }
            if (order.length() == 0) {
                Toast.makeText(this, R.string.choose_tickets, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject body = new JSONObject().put("event_id", mEventId).put("tickets", order);
            // Posted as JSON to the payment URL; the screen closes only when the answer's status
            // is exactly "paid", and any other status keeps it open for another try.
            RequestQueueUtil.addRequest(this, new JsonObjectRequest(RestUrls.PLATON_PAYMENT, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if ("paid".equals(response.optString("status"))) {
                        Toast.makeText(PlatonActivity.this, R.string.payment_completed, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PlatonActivity.this, R.string.payment_not_completed, Toast.LENGTH_SHORT).show();
                    }
                }
            }, getErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("USER-AUTH", UserPreferences.getToken());
                    return map;
                }
            });
        } catch (JSONException e) {
            // Building the JSON fails only on an invalid key or number; the user then sees a
            // generic error and nothing is sent.
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A fresh listener per request; both the ticket load and the payment report failure as
     * "payment not completed".
     */
    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PlatonActivity.this, R.string.payment_not_completed, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
