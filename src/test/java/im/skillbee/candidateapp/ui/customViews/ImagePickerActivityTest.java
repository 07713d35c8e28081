/*
 * Checks that a camera capture is turned upright by its EXIF orientation before it is returned.
 * The picker is started in camera mode, a 40x20 JPEG tagged as rotated 90 degrees is written where
 * the camera intent points, the camera result is delivered, and the returned file is decoded.
 */
package im.skillbee.candidateapp.ui.customViews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @Test
    public void cameraPhotoIsTurnedUprightByItsExif() throws Exception {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent().putExtra("image_picker_option", 0)).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's last segment names the file inside the cache's camera folder, which is
        // where the capture is expected to be written.
        File photo = new File(new File(picker.getCacheDir(), "camera"), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        Uri path = shadowOf(picker).getResultIntent().getParcelableExtra("path");
        Bitmap upright = BitmapFactory.decodeFile(path.getPath());
        // A 90-degree turn swaps the sides, so the 40x20 photo comes back 20 wide and 40 tall.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
