/*
 * Decides how to show docImage by the text after its last dot. pdf, doc and docx each pick a file
 * icon and reveal a file name and an open button. Anything else, for example photo.JPG, is loaded
 * as an image with Glide. The open button views the document with an ACTION_VIEW intent and grants
 * the viewer read access. It uses the URL itself when the string starts with http, and otherwise a
 * FileProvider content URI for the local path.
 */
package im.skillbee.candidateapp.ui.tagging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import im.skillbee.candidateapp.R;

import java.io.File;

/**
 * Shows a document or image (extras docName, docImage: a URL or a file path). An image is shown;
 * a PDF or Word file shows its name and icon, with a button that opens it in the phone's viewer.
 */
public class DocumentViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_view);
        ((TextView) findViewById(R.id.doc_title)).setText(getIntent().getStringExtra("docName"));
        String document = getIntent().getStringExtra("docImage");
        // Lower-casing lets Report.PDF match pdf; with no dot, lastIndexOf returns -1 and the
        // whole string is compared.
        String extension = document.substring(document.lastIndexOf('.') + 1).toLowerCase();
        ImageView image = findViewById(R.id.doc_image);
        int icon = extension.equals("pdf") ? R.drawable.pdf1 : extension.equals("doc") ? R.drawable.docf
                : extension.equals("docx") ? R.drawable.docx : 0;
        // An icon of 0 means no document type matched, so the string is treated as an image.
        if (icon == 0) {
            Glide.with(this).load(document).into(image);
            return;
        }
        image.setImageResource(icon);
        TextView name = findViewById(R.id.doc_file);
        // The last path segment of a URL or a path gives the file name, for example cv.pdf.
        name.setText(Uri.parse(document).getLastPathSegment());
        name.setVisibility(View.VISIBLE);
        View open = findViewById(R.id.cta);
        open.setVisibility(View.VISIBLE);
        open.setOnClickListener(v -> {
            Uri uri = document.startsWith("http") ? Uri.parse(document)
                    : FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(document));
            // The MIME type is looked up from the extension, for example application/pdf for pdf.
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        });
    }
}
