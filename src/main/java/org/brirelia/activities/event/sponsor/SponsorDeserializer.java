package org.brirelia.activities.event.sponsor;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.activities.event.fragment.entity.Sponsors;

/**
 * One sponsor of the server's sponsors reply; the event id is set by the caller.
 */
public class SponsorDeserializer implements JsonDeserializer<Sponsors> {

    private final Gson gson = new Gson();

    @Override
    public Sponsors deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return gson.fromJson(json, Sponsors.class);
    }
}
