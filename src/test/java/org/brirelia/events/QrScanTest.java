/*
 * Drives CameraActivity through Robolectric's camera by handing its preview callback NV21 frames
 * with a zxing QR code drawn into the luma plane. A blank frame and a non-event link must leave
 * the screen in place with a hint. An event link must open EventDetailsActivity for that id and
 * leave the event proxy holding that event as the open one. Each test runs against a server
 * started before it and stopped after it.
 */
package org.brirelia.events;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.brirelia.R;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.stub.server.ForumServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner: the camera's frames (Robolectric's camera) decoded by zxing. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = EventsServer.start();
    }

    @After
    public void tearDown() {
        EventsServer.stop(server);
    }

    /** An NV21 preview frame showing the code (white elsewhere). */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size luma plane followed by a half-size chroma plane, so a 640x480
        // preview needs 640*480*3/2 = 460800 bytes. Filling with 255 makes every luma byte white.
        byte[] yuv = new byte[width * height * 3 / 2];
        Arrays.fill(yuv, (byte) 255);
        if (text != null) {
            // The code is a height-by-height square drawn from the top-left corner, with row y
            // starting at y * width. It fits inside the frame only when the preview is at least as
            // wide as it is tall.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < height; x++)
                    if (code.get(x, y)) yuv[y * width + x] = 0;
        }
        return yuv;
    }

    @Test
    public void anEventCodeOpensThatEventOtherCodesDoNot() throws Exception {
        final CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The camera is read through the activity's private mCamera field so that its shadow can
        // be fed frames directly.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame with no code comes first, then a profile link. After both, the hint names a
        // non-event code and no activity has been started.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        shadowOf(camera).invokePreviewCallback(frame("http://app.example/profiles/7", size.width, size.height));
        assertEquals(scanner.getString(R.string.qr_not_event_code), ((TextView) scanner.findViewById(R.id.camera_hint)).getText().toString());
        assertNull(shadowOf(scanner).peekNextStartedActivity());

        shadowOf(camera).invokePreviewCallback(frame("http://app.example/events/11", size.width, size.height));
        // Opening the event does not happen at once, so the test polls until an activity start is
        // queued. Peek leaves that start in the queue for the next line to take.
        EventsServer.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() { return shadowOf(scanner).peekNextStartedActivity() != null; }
        });
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(11L, opened.getLongExtra("EVENT_ID_TAG", 0));
        // The open event's name must be the one the server holds for id 11.
        assertEquals("Jazz night", ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getName());
    }
}
