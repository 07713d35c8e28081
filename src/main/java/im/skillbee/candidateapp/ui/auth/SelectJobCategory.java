package im.skillbee.candidateapp.ui.auth;

import androidx.appcompat.app.AppCompatActivity;

/** Onboarding: job category (extra from). */
public class SelectJobCategory extends AppCompatActivity {
}
