/*
 * Turns the ticket list passed in the arguments into one formatted text row per ticket and shows
 * the rows in a plain list. When there are no tickets, it shows an empty-state view instead.
 */
package org.brirelia.activities.event.fragment.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.EventTicket;

/**
 * The tickets the user has bought for the event (argument "EVENT_TICKET_TAG"): type, price, code.
 */
public class MyBoughtTicketsFragment extends Fragment {

    /**
     * Use newInstance to create this fragment, because onCreateView reads getArguments without a
     * null check.
     */
    public static MyBoughtTicketsFragment newInstance(Bundle bundle) {
        MyBoughtTicketsFragment fragment = new MyBoughtTicketsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_bought_tickets, container, false);
        List<String> rows = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<EventTicket> tickets = (List<EventTicket>) getArguments().getSerializable("EVENT_TICKET_TAG");
        if (tickets != null) {
            for (EventTicket ticket : tickets) {
                // Each row is the bought_ticket_row string filled with type, price and code, in
                // that order.
                rows.add(getString(R.string.bought_ticket_row, ticket.getType(), ticket.getPrice(), ticket.getCode()));
            }
        }
        ListView list = (ListView) view.findViewById(R.id.ticketsList);
        // ListView shows this view in its place whenever the adapter has no rows, which covers
        // both a null list and an empty one.
        list.setEmptyView(view.findViewById(R.id.ticketsEmpty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_bought_ticket, rows));
        return view;
    }
}
