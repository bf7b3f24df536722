package org.brirelia.activities.event.api;

/**
 * Electronic tickets of a purchase; the ticket picker keeps a list of them but fills none.
 */
public class ETickets {
}
