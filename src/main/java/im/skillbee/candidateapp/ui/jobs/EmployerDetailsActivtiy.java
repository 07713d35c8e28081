package im.skillbee.candidateapp.ui.jobs;

import androidx.appcompat.app.AppCompatActivity;

/** The employer of a job without pre-screening (extras jobRole, cohortId, jobDetails, alreadyApplied, appliedCount, phoneNumber, emails). */
public class EmployerDetailsActivtiy extends AppCompatActivity {
}
