/*
 * Drives the arrival screen in Robolectric against the stub backend. Each test signs in a rider,
 * opens the order detail, taps its action button and starts the screen the detail asked for a
 * result of. The photo grid opens the camera from its first tile. The test writes a real JPEG to
 * the output URI the app chose, returns RESULT_OK and waits for the grid to hold two items.
 * Permissions are granted or withheld on the application shadow before tapping. Backend order
 * fields are read afterwards to see what the screen sent.
 */
package com.biz.app.ui.order.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.biz.app.R;
import com.biz.app.TestSupport;
import com.biz.app.oss.ImageEntity;
import com.biz.base.FragmentParentActivity;
import com.biz.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.biz.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The arrival screen: confirming arrival, delivery photos and the intercept. */
public class OrderConfirmFragmentTest extends OrderScreenTest {

    /**
     * Kept in a field so arriveWithAPhoto can hand the confirm screen's result back to the detail
     * screen and start the sign screen the detail then asks for.
     */
    private FragmentParentActivity detail;

    private FragmentParentActivity openConfirm(String code) {
        signIn("rider02");
        detail = openDetail(listed(code), false);
        assertEquals("确认送达", button(detail).getText().toString());
        tap(button(detail));
        FragmentParentActivity a = next(detail);
        // The grid is filled after the screen starts, so getChildAt(0) would return null, and
        // tapping it would throw, without this wait.
        TestSupport.waitFor(() -> grid(a).getChildCount() > 0);
        return a;
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.image_grid);
    }

    /** A photo taken, uploaded and viewable; the arrival sent with it; the sign screen next. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // as the README's run command draws
    public void arriveWithAPhoto() throws Exception {
        // Both permissions are granted before the first tap. photoNeedsPermissions shows that a
        // missing one gives a toast and opens no camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FragmentParentActivity a = openConfirm("D1008");
        tap(grid(a).getChildAt(0));
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Resolves the EXTRA_OUTPUT Uri to a file path, so the image is written where the app
        // expects the camera to have saved it.
        File photo = new File(Utils.getPath(a, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The shadowed camera writes nothing, so a 640x480 JPEG is written with ImageIO. Without a
        // file there would be nothing to upload.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // A count of 2 means the photo joined the grid. Position 0 now holds the photo: tapping it
        // opens the ImageViewer fragment instead of the camera.
        TestSupport.waitFor(() -> grid(a).getAdapter().getCount() == 2);
        tap(grid(a).getChildAt(0));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("ImageViewer").isAdded());
        // The local file behind the ImageEntity at position 0 must still exist before the arrival
        // is sent. After sending, it is checked to be deleted.
        File uploaded = new File(((ImageEntity) grid(a).getItemAtPosition(0)).imagePath);
        assertTrue(uploaded.exists());
        ((EditText) a.findViewById(R.id.edit_note)).setText("放在门口");
        tap(button(a));
        TestSupport.waitFor(a::isFinishing);
        assertEquals("订单O2008已确认送达", ShadowToast.getTextOfLatestToast());
        assertEquals(4, backend.order("D1008").deliveryStatus);
        assertEquals("放在门口", backend.order("D1008").remark);
        // Looks up the stored pic name under the delivery-photos/ prefix in the stub OSS. A
        // non-empty byte array shows the image itself was uploaded, not only its name.
        assertTrue(backend.ossObject("delivery-photos/" + backend.order("D1008").pics.get(0)).length > 0);
        assertFalse(uploaded.exists());

        // Robolectric does not route one activity's result to another, so the confirm screen's
        // result code is delivered to the detail screen by hand. The detail then starts the next
        // screen, checked to be OrderCheckFragment.
        shadowOf(detail).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), null);
        FragmentParentActivity check = next(detail);
        assertEquals(OrderCheckFragment.class, check.getIntent().getSerializableExtra(FragmentParentActivity.KEY_FRAGMENT));
    }

    /** Each missing permission has its own text, and no camera opens. */
    @Test
    public void photoNeedsPermissions() {
        FragmentParentActivity a = openConfirm("D1008");
        tap(grid(a).getChildAt(0));
        // With nothing granted, the storage text shows. With only storage granted, the generic
        // permission text shows instead. So storage is checked before the camera.
        assertEquals(a.getString(R.string.text_error_permission_storage), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(grid(a).getChildAt(0));
        assertEquals(a.getString(R.string.text_error_permission), ShadowToast.getTextOfLatestToast());
        // Nothing is queued for a result after either refusal, so no camera intent was sent.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
    }

    /** An arrival answered with 8019: declining the intercept keeps the delivery going; the arrival then passes. */
    @Test
    public void interceptDeclinedThenArrive() {
        FragmentParentActivity a = openConfirm("D1015");
        tap(button(a));
        waitDialog("订单O2015,用户已申请取消,是否拦截?");
        tapInDialog("取消");
        TestSupport.waitFor(() -> backend.order("D1015").interceptStatus == 3);
        // Declining the intercept leaves the screen open, so the same button can send the arrival
        // again, and this time it finishes with status 4.
        assertFalse(a.isFinishing());
        tap(button(a));
        TestSupport.waitFor(a::isFinishing);
        assertEquals(4, backend.order("D1015").deliveryStatus);
    }
}
