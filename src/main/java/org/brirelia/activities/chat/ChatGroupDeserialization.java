/*
 * Maps one JSON group object to a Group by hand, for the Gson instance that ChatGroupActivity
 * builds to read the "groups" array.
 */
package org.brirelia.activities.chat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.activities.chat.entity.Group;

/**
 * Reads one entry of the server's "groups" list: {id, name, image, new_messages}.
 */
public class ChatGroupDeserialization implements JsonDeserializer<Group> {

    @Override
    public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject o = json.getAsJsonObject();
        // "id" must be present. "new_messages" defaults to 0 when absent.
        return new Group(o.get("id").getAsLong(), string(o, "name"), string(o, "image"),
                o.has("new_messages") ? o.get("new_messages").getAsInt() : 0);
    }

    private static String string(JsonObject o, String key) {
        // Absent keys and JSON null both become null, since getAsString on a JsonNull would throw.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
