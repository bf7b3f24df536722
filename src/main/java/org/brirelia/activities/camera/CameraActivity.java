/*
 * Turns camera preview frames into an opened event. onResume opens the camera and starts the
 * preview on the surface, and onPreviewFrame tries to decode a QR code from each frame. A readable
 * code goes to onCodeRead, which parses the id with parseEventId, loads the event and hands it to
 * openEvent. mLoading stops further decoding while the request runs and is cleared only when the
 * request fails. onPause releases the camera.
 */
package org.brirelia.activities.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.L;

/**
 * QR scanner: decodes the camera's preview frames until one holds an event code (a link ending in
 * events/<id>, or the bare id), loads that event and opens it.
 */
public class CameraActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private TextView mHint;
    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Set from an accepted code until the event request fails. While it is set, frames are
     * ignored, so one code starts one request.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mHint = (TextView) findViewById(R.id.camera_hint);
        mHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws when the camera is busy or unavailable, and returns null when
            // there is no back-facing camera. Both cases end in the no-camera hint.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            L.e(e.toString());
        }
        if (mCamera == null) {
            mHint.setText(R.string.qr_no_camera);
            return;
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches
            // onPreviewFrame with a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    /**
     * Can run before the surface exists. surfaceCreated calls it again so the preview attaches to
     * the ready surface.
     */
    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            L.e(e.toString());
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mLoading || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // Reads the whole frame as luminance. In the default NV21 preview format, the first
            // width*height bytes are the Y plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            onCodeRead(mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // The reader keeps state between decodes, so it is reset after every frame, whether or
            // not a code was found.
            mReader.reset();
        }
    }

    private void onCodeRead(String code) {
        long eventId = parseEventId(code);
        // A code that is not an event id, including "0", only changes the hint, and scanning goes
        // on.
        if (eventId <= 0) {
            mHint.setText(R.string.qr_not_event_code);
            return;
        }
        mLoading = true;
        mHint.setText(R.string.qr_loading_event);
        RequestQueueUtil.addRequest(this, new EventFullJSONRequest(eventId,
                new VolleySuccessListener<Event, JSONObject>() {
                    @Override
                    public void onResult(Event event) {
                        openEvent(event);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoading = false;
                        Toast.makeText(CameraActivity.this, R.string.qr_event_not_found, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * "http://host/events/42", "events/42/" and "42" give 42; anything else gives 0.
     */
    static long parseEventId(String code) {
        String id = code.trim();
        List<String> segments = Uri.parse(id).getPathSegments();
        if (segments.size() >= 2 && "events".equals(segments.get(segments.size() - 2))) {
            id = segments.get(segments.size() - 1);
        }
        // At most 18 digits always fits in a long (Long.MAX_VALUE has 19), so parseLong cannot
        // overflow. Signs, spaces or letters give 0.
        return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
    }

    private void openEvent(Event event) {
        ((EventProxy) Model.instance().getProxy("event.proxy")).setOpenEvent(event);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_EVENT", event);
        Intent intent = new Intent(this, EventDetailsActivity.class);
        intent.putExtra("EVENT_ID_TAG", event.getId());
        intent.putExtra("event_bundle", bundle);
        startActivity(intent);
        // Finishing the scanner means Back from the event screen does not return here.
        finish();
    }
}
