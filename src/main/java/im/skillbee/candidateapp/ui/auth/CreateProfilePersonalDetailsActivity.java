package im.skillbee.candidateapp.ui.auth;

import androidx.appcompat.app.AppCompatActivity;

/** Onboarding: personal details. */
public class CreateProfilePersonalDetailsActivity extends AppCompatActivity {
}
