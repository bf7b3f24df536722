package org.brirelia.activities.report;

import android.app.Activity;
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
 * The server's report page ({"title","text"} from info/report; a push of type 41 tells of a new
 * one). The useful and about pages are shown the same way, the club rules with load.
 */
public class ReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        load(this, (TextView) findViewById(R.id.info_text), page());
    }

    /**
     * Shows the server's info page: its text in the view, its title as the activity's.
     */
    public static void load(final Activity activity, final TextView text, String page) {
        RequestQueueUtil.getQueue(activity).add(new JSONObjectRequest(String.format(RestUrls.INFO_PAGE, page),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        activity.setTitle(response.optString("title"));
                        text.setText(response.optString("text"));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        text.setText(R.string.no_results);
                    }
                }));
    }

    protected String page() {
        return "report";
    }
}
