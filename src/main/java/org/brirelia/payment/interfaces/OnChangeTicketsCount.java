package org.brirelia.payment.interfaces;

/**
 * Told the new number of tickets chosen in a row of the ticket picker.
 */
public interface OnChangeTicketsCount {
    void onChange(int count);
}
