/*
 * Works in two steps: onCreate starts either the system camera, which writes into a cache file
 * from newFile, or the gallery, and onActivityResult reads the chosen bytes, rotates, crops and
 * scales them, and writes a new JPEG into the same cache folder. cameraFile is the only state the
 * two steps share. The static helpers work without the activity: showImagePickerOptions lets a
 * caller choose the source before starting it, and clearCache empties the folder both files go to.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera (image_picker_option 0) or picks one from the gallery (1), turns it
 * upright by its EXIF orientation, crops it
 * to the aspect ratio when lock_aspect_ratio is set, scales it to max_width x max_height when
 * set_bitmap_max_width_height is set, and returns it as a JPEG file: RESULT_OK with the Uri "path".
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * onActivityResult checks only for the camera code; any other code is read as a gallery result
     * whose data carries a Uri.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_GALLERY = 1;
    /**
     * Cache subfolder that holds both the camera's output and every result file, and the one
     * clearCache empties.
     */
    private static final String DIR = "camera";
    /**
     * Set in onCreate before the camera starts, and read in onActivityResult to find the photo the
     * camera wrote.
     */
    private File cameraFile;

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /**
     * Item 0 calls onTakeCameraSelected and any other index calls onChooseGallerySelected, so the
     * listener decides how to start this activity with the matching image_picker_option.
     */
    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Set profile image")
                .setItems(new String[]{"Take a picture", "Choose from gallery"}, (dialog, which) -> {
                    if (which == 0) {
                        listener.onTakeCameraSelected();
                    } else {
                        listener.onChooseGallerySelected();
                    }
                }).show();
    }

    /** Deletes the images picked before. */
    public static void clearCache(Context context) {
        // listFiles gives null when the folder does not exist yet, as before the first pick, and
        // then nothing is deleted.
        File[] files = new File(context.getCacheDir(), DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being rebuilt while a picker is already open, so
        // only the first creation launches one.
        if (savedInstanceState != null) {
            return;
        }
        // A missing option reads as -1 and goes to the gallery branch, as any value other than 0
        // does.
        if (getIntent().getIntExtra("image_picker_option", -1) == 0) {
            cameraFile = newFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes to this content Uri from the app's FileProvider (authority:
            // package name plus .provider), and the write grant below lets that app use it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery gives the caller RESULT_CANCELED with no data.
        if (resultCode != Activity.RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The camera returns no Uri of its own, so its photo is read back from cameraFile.
        Uri source = requestCode == REQUEST_CAMERA ? Uri.fromFile(cameraFile) : data.getData();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // One byte copy serves both the decode and the EXIF read, so the source is opened only
            // once.
            byte[] photo = IOUtils.toByteArray(in);
            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            // A camera stores the photo as its sensor saw it, with the turn that makes it upright in EXIF.
            Matrix upright = new Matrix();
            // For example, a 4000x3000 photo tagged 90 degrees becomes a 3000x4000 bitmap on the
            // next line.
            upright.postRotate(new ExifInterface(new ByteArrayInputStream(photo)).getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true);
            // Rotating first lets crop measure the upright width and height.
            bitmap = crop(bitmap);
            File out = newFile();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(out)));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap crop(Bitmap bitmap) {
        Intent intent = getIntent();
        // Keeps the largest centred x:y region: a 3000x4000 bitmap at 1:1 gives width min(3000,
        // 4000) = 3000 and height 3000, taken from top offset 500.
        if (intent.getBooleanExtra("lock_aspect_ratio", false)) {
            int x = intent.getIntExtra("aspect_ratio_x", 1);
            int y = intent.getIntExtra("aspect_ratio_Y", 1);
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * x / y);
            int height = width * y / x;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // The scale is the smaller fit, capped at 1, so images only shrink: 3000x3000 with
            // 1000x1000 limits gives 1000x1000, while 800x600 keeps its size.
            float scale = Math.min(1f, Math.min(intent.getIntExtra("max_width", 1000) / (float) bitmap.getWidth(),
                    intent.getIntExtra("max_height", 1000) / (float) bitmap.getHeight()));
            // Math.max keeps each side at least one pixel when rounding a very thin image would
            // give 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private File newFile() {
        // mkdirs creates the folder on first use, and the file is named after the current time in
        // milliseconds.
        File dir = new File(getCacheDir(), DIR);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
