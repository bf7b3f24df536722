/*
 * Edits the hotel name filter: the field starts with the stored last search, and Apply saves the
 * trimmed text, asks HotelsFragment to filter again and closes this screen.
 */
package org.brirelia.hotels.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseFragment;

/**
 * The hotel filter: a part of the hotel name. Applying keeps it, refreshes the list and closes.
 */
public class FilterFragment extends BaseFragment {

    public static FilterFragment newInstance(Bundle args) {
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_hotels_filter;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        final EditText name = (EditText) getView().findViewById(R.id.hotel_name);
        name.setText(UserPreferences.getLastHotelsSearch());
        getView().findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferences.setLastHotelsSearch(name.getText().toString().trim());
                // HotelsFragment is looked up with its class name as the tag, so it must have been
                // added under that tag; if it is absent, only the preference changes, and the list
                // uses it on its next refresh.
                HotelsFragment hotels = (HotelsFragment) getFragmentManager()
                        .findFragmentByTag(HotelsFragment.class.getName());
                if (hotels != null) {
                    hotels.refresh();
                }
                // Pops the back stack whether or not the list was found.
                getFragmentManager().popBackStack();
            }
        });
    }
}
