/*
 * Tests the ticket purchase screen against the sale in SALE. Each test opens the screen for event
 * 7 and waits until both ticket types are listed. It then clicks plus, minus and pay on the rows
 * and checks the counters, the total line, the toasts and the payments the server recorded.
 */
package org.brirelia.details;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.brirelia.R;
import org.brirelia.payment.PlatonActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Buying tickets (PlatonActivity, opened by the event screen with "event_bundle" = the event id):
 * the ticket types on sale come from the server; the Platon stand-in never takes the payment.
 */
public class PaymentTest extends ServerTest {

    /**
     * Standard has 10 - 2 = 8 tickets left and VIP has 1 - 0 = 1, which are the caps the tests
     * below expect.
     */
    private static final String SALE = "'ticket_sales': [{'event_id': 7, 'status': 1, 'coupons': [],"
            + " 'tickets': [{'type': 'Standard', 'price': 500, 'count': 10, 'sold': 2}, {'type': 'VIP', 'price': 900, 'count': 1, 'sold': 0}]}]";

    private PlatonActivity open() throws Exception {
        startServer(Data.with(SALE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlatonActivity.class).putExtra("event_bundle", 7L);
        final PlatonActivity activity = Robolectric.buildActivity(PlatonActivity.class, intent).setup().get();
        // The list fills only after the server replies, so the looper runs until both ticket types
        // are rows.
        waitFor(() -> ((ListView) activity.findViewById(R.id.ticketsList)).getAdapter().getCount() == 2);
        return activity;
    }

    private static View row(PlatonActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.ticketsList);
        // Builds a row from the adapter with no recycled view; the asserts show that clicks on it
        // still change the activity's totals.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aTicketOrderReachesThePaymentStandInAndEndsUnpaid() throws Exception {
        PlatonActivity activity = open();
        View standard = row(activity, 0);
        assertEquals("8 left", ((TextView) standard.findViewById(R.id.placeInfoWebCom)).getText().toString());
        standard.findViewById(R.id.plus_button).performClick();
        standard.findViewById(R.id.plus_button).performClick();
        // Two Standard tickets at 500 each give the total of 1000.
        assertEquals("Tickets: 2, total 1000 ", ((TextView) activity.findViewById(R.id.ticketsTotal)).getText().toString());
        activity.findViewById(R.id.payButton).performClick();
        waitFor(() -> data("payments").size() == 1 && activity.getString(R.string.payment_not_completed).equals(ShadowToast.getTextOfLatestToast()));
        // Only types with a nonzero count are sent, so VIP is absent from the order.
        assertEquals("{\"event_id\":7,\"tickets\":[{\"type\":\"Standard\",\"count\":2}],\"user_id\":1,\"status\":\"unpaid\"}",
                data("payments").get(0).toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCountStaysWithinTheTicketsLeft() throws Exception {
        PlatonActivity activity = open();
        View vip = row(activity, 1);
        // Minus at zero keeps the counter at 0.
        vip.findViewById(R.id.minus_button).performClick();
        assertEquals("0", ((TextView) vip.findViewById(R.id.counter)).getText().toString());
        vip.findViewById(R.id.plus_button).performClick();
        // The second click is ignored because only one VIP ticket is left.
        vip.findViewById(R.id.plus_button).performClick();
        assertEquals("1", ((TextView) vip.findViewById(R.id.counter)).getText().toString());
        assertEquals("Tickets: 1, total 900 ", ((TextView) activity.findViewById(R.id.ticketsTotal)).getText().toString());
        View standard = row(activity, 0);
        // Nine clicks against eight tickets left leave the counter at 8.
        for (int i = 0; i < 9; i++) standard.findViewById(R.id.plus_button).performClick();
        assertEquals("8", ((TextView) standard.findViewById(R.id.counter)).getText().toString());
    }

    @Test
    public void nothingIsSentWithoutAChosenTicket() throws Exception {
        PlatonActivity activity = open();
        activity.findViewById(R.id.payButton).performClick();
        // There is no reply to wait for, so the looper runs a fixed 25 rounds of 20 ms before the
        // check that no payment was recorded.
        settle();
        assertEquals(activity.getString(R.string.choose_tickets), ShadowToast.getTextOfLatestToast());
        assertEquals(0, data("payments").size());
    }
}
