package im.skillbee.candidateapp.ui.tagging;

import androidx.appcompat.app.AppCompatActivity;

/** The user's documents. */
public class UploadDocumentsGalleryView extends AppCompatActivity {
}
