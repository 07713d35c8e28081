package im.skillbee.candidateapp.ui.tagging;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a document or image (extras docName, docImage: a URL or a file path). */
public class DocumentViewActivity extends AppCompatActivity {
}
