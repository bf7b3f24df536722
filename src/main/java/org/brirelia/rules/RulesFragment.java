package org.brirelia.rules;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.web.params.RestUrls;

/**
 * The club rules: the server's info page "rules".
 */
public class RulesFragment extends BaseFragment {

    public static RulesFragment getInstance() {
        return new RulesFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        requestQueue.add(new JSONObjectRequest(String.format(RestUrls.INFO_PAGE, "rules"),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isAdded()) {
                            ((TextView) getView().findViewById(R.id.info_text)).setText(response.optString("text"));
                        }
                    }
                }, getErrorListener()));
    }
}
