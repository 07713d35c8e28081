package im.skillbee.candidateapp.ui.feed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** The document the system's chooser hands back: content://picked.documents/<name>, served from a file. */
public class PickedDocuments extends ContentProvider {
    public static final String AUTHORITY = "picked.documents";
    /**
     * Null until pick runs; query and openFile both dereference it, so pick has to come first.
     */
    static File file;

    /** A PDF as the chooser hands it back under this name. */
    public static Uri pick(String name) throws IOException {
        // Each call makes a new file and repoints the shared field; an earlier file stays on disk
        // until the JVM exits.
        file = File.createTempFile("download", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 cv".getBytes());
        }
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The name comes from the Uri, not the file: pick("cv.pdf") gives cv.pdf, with size 11,
        // the number of bytes pick writes.
        cursor.addRow(new Object[]{uri.getLastPathSegment(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Uri and mode are ignored, so every request gets a read-only descriptor on the last
        // picked file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports PDF, which matches the header bytes that pick writes.
        return "application/pdf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
