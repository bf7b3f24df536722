package org.brirelia.event.thread_utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * Parses a downloaded event list and hands it to the thread that stores it: my events are saved
 * by SaveMyEventsThread, company events by SaveCompanyThread. The saving thread reports the list
 * to the listener once it is stored.
 */
public class ParseEventResultRunnable implements Runnable {

    private OnMainEventShowResultListener mListener;
    private Context mContext;
    private JSONArray mResponse;
    private boolean mIsMy;

    public ParseEventResultRunnable(OnMainEventShowResultListener listener, Context context,
                                    JSONArray response, boolean isMy) {
        mListener = listener;
        mContext = context;
        mResponse = response;
        mIsMy = isMy;
    }

    @Override
    public void run() {
        if (mContext == null) {
            return;
        }
        List<Event> events;
        try {
            events = GsonUtils.getGson().fromJson(mResponse.toString(), new TypeToken<List<Event>>() {
            }.getType());
        } catch (RuntimeException e) {
            L.e(e.toString());
            return;
        }
        if (mIsMy) {
            new SaveMyEventsThread(mContext, events, mListener).start();
        } else {
            String[] companyIds = mContext.getResources().getStringArray(R.array.company_id);
            long companyId = companyIds.length > 0 ? Long.parseLong(companyIds[0]) : 0;
            new SaveCompanyThread(mContext, events, mListener, companyId).start();
        }
    }

    public interface OnMainEventShowResultListener {
        void showResult(List<Event> events);
    }
}
