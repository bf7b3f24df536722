package org.brirelia.taxi.pojo;

/**
 * EventBus event: a ride row was tapped.
 */
public class RowClickEvent {

    private final long id;
    private final short status;

    public RowClickEvent(long id, short status) {
        this.id = id;
        this.status = status;
    }

    public long getId() { return id; }

    public short getStatus() { return status; }
}
