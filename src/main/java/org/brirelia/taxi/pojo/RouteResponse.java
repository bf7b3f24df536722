package org.brirelia.taxi.pojo;

/**
 * The road between two points (RoadRequest): an encoded polyline, metres and seconds.
 */
public class RouteResponse {

    private String points;
    private long distance;
    private long duration;

    public String getPoints() { return points; }

    public long getDistance() { return distance; }

    public long getDuration() { return duration; }
}
