package im.skillbee.candidateapp.ui.auth;

import androidx.appcompat.app.AppCompatActivity;

/** Onboarding: work experience (extra from). */
public class EnterWorkExperience extends AppCompatActivity {
}
