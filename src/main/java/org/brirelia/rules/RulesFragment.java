/*
 * Shows the server's rules page in a fragment: getInstance gives a new fragment, and onCreateView
 * inflates the shared info layout and passes its text view and the page key "rules" to
 * ReportActivity.load.
 */
package org.brirelia.rules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.report.ReportActivity;

/**
 * The club's rules: the server's page info/rules.
 */
public class RulesFragment extends Fragment {

    public static Fragment getInstance() {
        return new RulesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_info, container, false);
        ReportActivity.load(getActivity(), (TextView) view.findViewById(R.id.info_text), "rules");
        return view;
    }
}
