/*
 * Deserializes a JSON array of check-in people into a typed list and passes it to a listener when
 * the runnable runs. The constructor only stores its arguments, and run serializes the array back
 * to text before Gson parses it.
 */
package org.brirelia.activities.event.fragment.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.GsonUtils;

public class SaveCheckInPeopleRunnable implements Runnable {

    private JSONArray mResponse;
    private WeakReference<Context> mContextWeakReference;
    private ShowEventUsersListener mEventUsersListener;
    private Event mEvent;

    public SaveCheckInPeopleRunnable(Event event, JSONArray response, Context context, ShowEventUsersListener eventUsersListener) {
        mResponse = response;
        mContextWeakReference = new WeakReference<>(context);
        mEvent = event;
        this.mEventUsersListener = eventUsersListener;
    }

    @Override
    public void run() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CheckInPeopleResponse objects rather than untyped maps.
        List<CheckInPeopleResponse> result = GsonUtils.getGson().fromJson(mResponse.toString(), new TypeToken<List<CheckInPeopleResponse>>() {}.getType());

        // With no listener, the parsed list is simply dropped.
        if (mEventUsersListener!=null){
            mEventUsersListener.showEventUsers(result);
        }
    }
}
