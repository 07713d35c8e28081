package im.skillbee.candidateapp.ui.auth;

import androidx.appcompat.app.AppCompatActivity;

/** Onboarding: name and location. */
public class EnterNameLocationActivity extends AppCompatActivity {
}
