/*
 * BaseAdapter for a list of ticket types. Each row shows the type, the price with the open event's
 * currency, how many tickets are left and a counter of tickets chosen for purchase. The chosen
 * counts are written onto the Ticket objects through setBoughtTickets, so getTickets returns the
 * list together with the user's choices. Clicks on plus, minus or the row body go to a
 * CounterClickListener bound to that row's Ticket. It bounds the counter, updates the text and the
 * Ticket, and notifies the optional OnChangeTicketsCount listener.
 */
package org.brirelia.payment.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.ETickets;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.payment.interfaces.OnChangeTicketsCount;
import org.brirelia.payment.models.Ticket;
import org.brirelia.utils.EventProxyUtil;

public class PlatonTicketsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Ticket> ticketList;
    private List<ETickets> ticketsList;
    private OnChangeTicketsCount onChangeTicketsCount;
    private Context context;
    /**
     * Read once from EventProxy at construction. When it is null, prices show with no currency.
     */
    private Event mEvent;

    public PlatonTicketsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        ticketList = new ArrayList<>();
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
    }

    /**
     * The given list is kept, not copied, so updateItems and addItems change the caller's list
     * directly.
     */
    public PlatonTicketsAdapter(Context context, List<Ticket> ticketList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.ticketList = ticketList;
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
    }

    /**
     * Clears the list and then delegates to addItems, which triggers the single
     * notifyDataSetChanged.
     */
    public void updateItems(List<Ticket> newItems) {
        ticketList.clear();

        addItems(newItems);
    }

    public void addItems(List<Ticket> newItems) {
        ticketList.addAll(newItems);

        // Makes the ListView ask again for getCount and getView, so rows show the new tickets.
        notifyDataSetChanged();
    }

    public List<Ticket> getTickets() {
        return ticketList;
    }

    @Override
    public int getCount() {
        return ticketList.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't stay tied to a ticket once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateView(convertView, parent);
        initView(view, position);

        return view;
    }

    private void initView(View convertView, int position) {
        // A recycled view keeps the ViewHolder set in inflateView, so every field is rebound here
        // for the current ticket.
        Ticket ticket = (Ticket) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.ownerNameWebCom.setText(ticket.getType());
        holder.costTicketWebCom.setText(String.format("%s %s", String.valueOf(ticket.getPrice()),
                mEvent != null ? mEvent.getCurrency() : ""));

        String format = context.getResources().getString(R.string.event_left_tickets);
        // Tickets left are count minus sold. For example, count 5 and sold 2 puts "3" into the
        // event_left_tickets format.
        String ticketsLeft = String.format(format, String.valueOf(ticket.getCount() - ticket.getSold()));
        holder.placeInfoWebCom.setText(ticketsLeft);
        // The counter shows the count stored on the Ticket, so a recycled row shows the right
        // value for its new ticket.
        holder.counter.setText(String.valueOf(ticket.getBoughtTickets()));

        // A fresh listener for each bind replaces the one left over from the ticket the recycled
        // view showed before. The three clickable views share it.
        CounterClickListener clickListener = new CounterClickListener(holder.counter, ticket);

        holder.minus_button.setOnClickListener(clickListener);
        holder.plus_button.setOnClickListener(clickListener);
        holder.ticket.setOnClickListener(clickListener);
    }

    private View inflateView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself. A holder is made
            // only for newly inflated views.
            convertView = layoutInflater.inflate(R.layout.item_event_buy_ticket, parent, false);
            PlatonTicketsAdapter.ViewHolder holder = new PlatonTicketsAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }

        return convertView;
    }

    public void setOnChangeTicketsCount(OnChangeTicketsCount listener) {
        onChangeTicketsCount = listener;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    final class ViewHolder {
        TextView ownerNameWebCom;
        TextView costTicketWebCom;
        TextView placeInfoWebCom;
        TextView counter;
        View minus_button;
        View plus_button;
        RelativeLayout ticket;

        public ViewHolder(View view) {
            ownerNameWebCom = (TextView) view.findViewById(R.id.ownerNameWebCom);
            costTicketWebCom = (TextView) view.findViewById(R.id.costTicketWebCom);
            placeInfoWebCom = (TextView) view.findViewById(R.id.placeInfoWebCom);
            counter = (TextView) view.findViewById(R.id.counter);
            minus_button = view.findViewById(R.id.minus_button);
            plus_button = view.findViewById(R.id.plus_button);
            ticket = (RelativeLayout) view.findViewById(R.id.ticket);
        }
    }

    final class CounterClickListener implements View.OnClickListener {

        private TextView counterView;
        private Ticket ticket;

        CounterClickListener(TextView textView, Ticket ticket) {
            this.counterView = textView;
            this.ticket = ticket;
        }

        @Override
        public void onClick(View v) {
            // The current value is read from the Ticket rather than the TextView, so the Ticket
            // holds the state.
            int counter = ticket.getBoughtTickets();
            switch (v.getId()) {
                case R.id.plus_button:
                    if (isCountAvailablePlus(counter)) {
                        counterView.setText(String.valueOf(++counter));
                        ticket.setBoughtTickets(counter);
                        if (onChangeTicketsCount != null) {
                            onChangeTicketsCount.onChange(counter);
                        }
                    }
                    break;
                case R.id.minus_button:
                    if (isCountAvailableMinus(counter)) {
                        counterView.setText(String.valueOf(--counter));
                        ticket.setBoughtTickets(counter);
                        if (onChangeTicketsCount != null) {
                            onChangeTicketsCount.onChange(counter);
                        }
                    }
                    break;
                // Tapping the row body works like plus, bounded by the same remaining-ticket
                // limit.
                case R.id.ticket:
                    if (isCountAvailablePlus(counter)) {
                        counterView.setText(String.valueOf(++counter));
                        ticket.setBoughtTickets(counter);
                        if (onChangeTicketsCount != null) {
                            onChangeTicketsCount.onChange(counter);
                        }
                    }
                    break;
            }
        }

        /**
         * An increment is allowed while the value is 0 or more and below getCount() minus
         * getSold(), so the counter tops out at the remaining tickets. Example: with count 5 and
         * 2 sold, it stops at 3.
         */
        private boolean isCountAvailablePlus(int ticketsCount) {
            return ticketsCount >= 0 && ticketsCount < ticket.getCount() - ticket.getSold();
        }

        /**
         * A decrement is allowed while the value is above zero and at most getCount(), so the
         * counter never drops below zero. For example, 1 may go to 0, but at 0 minus does nothing.
         */
        private boolean isCountAvailableMinus(int ticketsCount) {
            return ticketsCount > 0 && ticketsCount <= ticket.getCount();
        }
    }
}
