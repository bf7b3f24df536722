/*
 * Turns a JSON array response into Event objects with Gson and stores them in the event buffer. It
 * then notifies the search or refresh listener and starts a background thread that saves the
 * events. The loading listener is called after parsing and before the buffer is updated. The
 * buffer and context are held weakly, and whichever has been collected simply skips its step.
 */
package org.brirelia.activities.event.search.map.runnable;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.activities.event.async.SaveEventsThread;
import org.brirelia.activities.event.async.query.EventBuffer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.ShowLoadingListener;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.OneEventFireListener;

public class ParseEventRunnable implements Runnable {

	private WeakReference<Context> mWeakReference;
	private WeakReference<EventBuffer> mEventBuffer;
	private JSONArray mResponse;
	private boolean isFilter;

	private OneEventFireListener mOneEventFireListener;
	private ShowLoadingListener mShowLoadingListener;

	public ParseEventRunnable(Context context, JSONArray response, EventBuffer mEventBuffer,
	                          OneEventFireListener oneEventFireListener,
	                          ShowLoadingListener showLoadingListener, boolean isFilter) {
		mWeakReference = new WeakReference<>(context);
		mOneEventFireListener = oneEventFireListener;
		mShowLoadingListener = showLoadingListener;
		mResponse = response;
		this.isFilter = isFilter;
		this.mEventBuffer = new WeakReference<>(mEventBuffer);
	}

	@Override
	public void run() {
		L.e("response : " + mResponse.length());
		// The anonymous TypeToken subclass keeps the List<Event> element type, which Gson needs to
		// build Event objects rather than generic maps.
		Type type = new TypeToken<List<Event>>() {
		}.getType();
		ArrayList<Event> recomendEvents = GsonUtils.getGson().fromJson(mResponse.toString(), type);

		mShowLoadingListener.onShowLoading();

		EventBuffer eventBuffer = mEventBuffer.get();
		if (eventBuffer != null) {
			eventBuffer.setEvents(recomendEvents);
		}
		// The same flag used by the offline filter decides between onEventSearch and onEventFire,
		// so both paths report the same way.
		if (isFilter) {
			mOneEventFireListener.onEventSearch();
		} else {
			mOneEventFireListener.onEventFire();
		}

		// Saving starts only after the listeners have been called, so the UI update does not wait
		// on the database. If the context is gone, the events are not saved.
		Context context = mWeakReference.get();
		if (context != null) {
			new SaveEventsThread(context, recomendEvents).start();
		}
	}
}
