package org.brirelia.domain;

/**
 * A fellow passenger (EventProxy.getPassengerList).
 */
public class Passenger {
}
