package camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's camera (a device, not rebuilt here), as a Robolectric shadow of
 * android.hardware.Camera set for every test in robolectric.properties. Robolectric's own camera
 * opens, previews and focuses on demand but takes empty pictures; this one ends each focus at once
 * and takes a JPEG picture of the size its parameters ask for: a white sheet on a grey table.
 * Callbacks come on the main thread, as a camera opened there gives them.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    @RealObject
    private Camera camera;

    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        // Focus always succeeds at once here, while a real camera may report false.
        main.post(() -> invokeAutoFocusCallback(true, camera));
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        // A real Camera only takes a picture while its preview runs; this one never checks.
        main.post(() -> {
            if (shutter != null) shutter.onShutter();
            // no raw buffer on this camera, as on most phones
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
        });
    }

    private byte[] picture() {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        Paint sheet = new Paint();
        sheet.setColor(Color.WHITE);
        new Canvas(picture).drawRect(size.width / 4f, size.height / 8f, size.width * 3 / 4f, size.height * 7 / 8f, sheet);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        return jpeg.toByteArray();
    }
}
