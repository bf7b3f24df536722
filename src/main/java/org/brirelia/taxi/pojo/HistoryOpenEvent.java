package org.brirelia.taxi.pojo;

/**
 * EventBus event: open the ride history.
 */
public class HistoryOpenEvent {
}
