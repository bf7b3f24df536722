/*
 * Base for screens made of one ListView: it supplies the list layout, shows an empty view when
 * there are no rows and routes taps to an overridable onItemClick. It picks an interaction
 * listener, preferring the host activity and falling back to the parent fragment, and pulls a
 * readable message out of Volley errors.
 */
package org.brirelia.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.brirelia.R;

/**
 * A screen that is one list: rows go to onItemClick, and requests for other screens go to the
 * host activity (or, inside a pager, the parent fragment) as fragment interactions.
 */
public abstract class BaseListFragment extends BaseFragment {

    protected ListView listView;
    /**
     * Has the same name as BaseFragment's private listener; subclasses see only this one.
     */
    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity wins; the parent fragment is used only when the activity does not implement
        // the listener, as for pages nested in another fragment.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else if (getParentFragment() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getParentFragment();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ListView) getView().findViewById(R.id.list);
        // The list shows this view in place of its rows whenever the adapter is empty.
        listView.setEmptyView(getView().findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseListFragment.this.onItemClick(view, position, id);
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to react to a row tap.
     */
    public void onItemClick(View view, int position, long id) {
    }

    protected void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * The server's own text ({"error":{"comment":...}}) when there is one, else Volley's message.
     */
    protected String getErrorMessage(VolleyError error) {
        // Any link of this chain can be null, so all of them are checked before the body is read.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // Any failure here, such as a body that is not JSON or lacks error.comment, falls
                // through to Volley's own message.
                return new JSONObject(new String(error.networkResponse.data, "UTF-8"))
                        .getJSONObject("error").getString("comment");
            } catch (Exception ignored) {
            }
        }
        // A null error gives null.
        return error == null ? null : error.getMessage();
    }
}
