package im.skillbee.candidateapp.ui.jobs;

import androidx.appcompat.app.AppCompatActivity;

/** The application is in (extras jobRole, phoneNumber). */
public class ApplicationSubmitted extends AppCompatActivity {
}
