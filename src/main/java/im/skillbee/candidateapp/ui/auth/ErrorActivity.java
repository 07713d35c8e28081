package im.skillbee.candidateapp.ui.auth;

import androidx.appcompat.app.AppCompatActivity;

/** The error screen. */
public class ErrorActivity extends AppCompatActivity {
}
