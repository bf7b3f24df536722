package org.brirelia.hotels;

import org.json.JSONObject;

/**
 * A request body that builds its own JSON.
 */
public interface IRequest {
    JSONObject build();
}
