package im.skillbee.candidateapp.ui.auth;

import androidx.appcompat.app.AppCompatActivity;

/** Shown when a job is not found. */
public class NotFoundActivity extends AppCompatActivity {
}
