package org.brirelia.activities.event.utils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.activities.event.fragment.entity.EventLocation;

/**
 * One place of the server's locations reply (id, address); the event id is set by the caller.
 */
public class EventLocationDeserializer implements JsonDeserializer<EventLocation> {

    private final Gson gson = new Gson();

    @Override
    public EventLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return gson.fromJson(json, EventLocation.class);
    }
}
