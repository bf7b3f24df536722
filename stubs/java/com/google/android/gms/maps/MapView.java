// Stand-in for Play services maps' MapView (Play services maps is not used): a plain frame that hands its GoogleMap
// stand-in to getMapAsync on the main thread and turns a long press into the map's long click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private GoogleMap map;
    private GoogleMap.OnMapLoadedCallback loadedCallback;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xffe8e4da);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (map != null && map.longClickListener != null)
                    map.longClickListener.onMapLongClick(map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
            }
        });
    }

    /**
     * onCreate, onResume, onPause and onLowMemory do nothing here, while the real MapView needs
     * each of them forwarded to run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        if (map != null) map.stopMyLocation();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(this);
        handler.post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    void setLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
        loadedCallback = callback;
        callLoadedWhenLaidOut();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        callLoadedWhenLaidOut();
    }

    private void callLoadedWhenLaidOut() {
        final GoogleMap.OnMapLoadedCallback callback = loadedCallback;
        if (callback == null || getWidth() == 0 || getHeight() == 0) return;
        loadedCallback = null;
        handler.post(callback::onMapLoaded);
    }
}
