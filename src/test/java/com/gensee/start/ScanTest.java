/*
 * Drives the QR scan screen under Robolectric with the camera permission granted. It reaches the
 * screen's private camera holder by reflection and hands its preview callback one made-up NV21
 * frame that carries a QR code of a school code. It then expects three results: the portal screen
 * starts, the code is stored under KEY_SCHOOL_CODE, and the scan screen finishes. setUp resets the
 * app state before the test through freshApp.
 */
package com.gensee.start;

import static com.gensee.start.StartSupport.freshApp;
import static com.gensee.start.StartSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.ScanActivity;
import com.gensee.utils.PreferUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

/** A QR code holding a school code, seen by the camera, joins that school. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() {
        freshApp();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A camera frame (NV21) whose picture is the QR code of text, in the middle. */
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        // NV21 holds a full luma plane of width*height bytes followed by half as many chroma
        // bytes, hence 3/2 of the pixel count; for 640x480 that is 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // The whole buffer starts light grey, so the chroma part and the luma around the code stay
        // at 200; only luma bytes are overwritten below.
        Arrays.fill(frame, (byte) 200);
        // The code square is half the shorter side: 640x480 gives side 240.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // This centres the square; for 640x480 with side 240, left = 200 and top = 120.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written, row (top + y), with dark 20 for set modules and
                // light 235 for the rest; BitMatrix.get takes (x, y).
                frame[(top + y) * width + left + x] = (byte) (code.get(x, y) ? 20 : 235);
            }
        }
        return frame;
    }

    @Test
    public void scannedSchoolCodeJoinsThatSchool() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() runs create, start and resume, so the camera is open when the holder is read.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        Object holder = field(activity, "scanHolder");
        Camera camera = (Camera) field(holder, "mCamera");
        // a pause that does not stop the screen keeps the camera, and the preview comes back on it
        controller.pause().resume();
        // The same Camera object must remain after pause and resume; a new one would mean the
        // camera was released and reopened.
        assertSame(camera, field(holder, "mCamera"));
        // the camera (a device) hands the screen's preview callback one frame
        Camera.Size size = camera.getParameters().getPreviewSize();
        Camera.PreviewCallback preview = (Camera.PreviewCallback) field(holder, "previewCb");
        preview.onPreviewFrame(frameWithQrCode("10001", size.width, size.height), camera);

        // The intent is waited for rather than read once, because the decode result may reach the
        // screen after this call returns.
        Intent next = waitForStarted("the portal");
        assertEquals(PagesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", PreferUtil.getIns().getString("KEY_SCHOOL_CODE", ""));
        assertTrue(activity.isFinishing());
    }
}
