/*
 * Shows one train ticket taken from the arguments and turns on the shared layout's action button.
 * A click on that button sends interaction 109 to the host with the same arguments. describe
 * builds the route-and-times text that TransportFragment also uses for its list rows.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.transport.api.entities.TrainTicket;

/**
 * A train ticket ("ticket" in the arguments); its button asks the host for the trip offer of this
 * ticket (interaction 109, same arguments).
 */
public class TicketDetailsFragment extends BaseFragment {

    public static TicketDetailsFragment newInstance(Bundle args) {
        TicketDetailsFragment fragment = new TicketDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Times are epoch milliseconds, formatted directly. Example: "123A: Minsk — Brest" on one
     * line, then "01.02.2024 08:00 — 01.02.2024 12:30".
     */
    static String describe(TrainTicket ticket) {
        return ticket.getTrainNumer() + ": " + ticket.getDepartStation() + " — " + ticket.getArriveStation() + "\n"
                + DateFormat.format("dd.MM.yyyy HH:mm", ticket.getDepartTime()) + " — "
                + DateFormat.format("dd.MM.yyyy HH:mm", ticket.getArriveTime());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // "ticket" must be present; without it the calls below throw.
        TrainTicket ticket = (TrainTicket) getArguments().getSerializable("ticket");
        ((TextView) getView().findViewById(R.id.details_text)).setText(describe(ticket) + "\n"
                + getString(R.string.train_ticket_line, ticket.getWagon(), ticket.getPlace(),
                ticket.getFirstName(), ticket.getLastName()));
        // The button is shared through fragment_details and hidden by default there, so it is
        // shown here.
        Button offer = (Button) getView().findViewById(R.id.details_action);
        offer.setText(R.string.trip_offer);
        offer.setVisibility(View.VISIBLE);
        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(109, getArguments());
            }
        });
    }
}
