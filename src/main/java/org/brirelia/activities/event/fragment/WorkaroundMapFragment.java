/*
 * Map fragment that wraps the map view from SupportMapFragment in a FrameLayout. The wrapper's
 * dispatchTouchEvent calls the listener on each down and move event and then passes the event on
 * to the map. As an inner class, the wrapper reads the fragment's current listener on every event.
 */
package org.brirelia.activities.event.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment inside a scrolling screen: it tells its listener when the map is touched, so the
 * screen can stop taking the gesture from the map.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        // The map becomes the wrapper's only child, and the wrapper is returned as the fragment's
        // view.
        wrapper.addView(map);
        return wrapper;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Up and cancel events don't call the listener, and with no listener set nothing is
            // called.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mListener != null) {
                mListener.onTouch();
            }
            // The event is always passed on, so the map still pans and zooms.
            return super.dispatchTouchEvent(event);
        }
    }
}
