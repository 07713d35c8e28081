package im.skillbee.candidateapp.ui.videoContent;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the recorded answer (extra fileUri) with a button that takes it: result 200 with fileUri
 * and, when the file tells it, duration (ms).
 */
public class VideoPlayerAndUploader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button use = new Button(this);
        use.setText("Use this video");
        setContentView(use);
        use.setOnClickListener(v -> {
            String file = getIntent().getStringExtra("fileUri");
            Intent result = new Intent().putExtra("fileUri", file);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file);
                result.putExtra("duration", Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (RuntimeException unknown) {
                // the caller takes its default duration
            }
            setResult(200, result);
            finish();
        });
    }
}
