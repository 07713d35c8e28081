package im.skillbee.candidateapp.ui.help;

import androidx.appcompat.app.AppCompatActivity;

/** Help for a job (extras jobId, jobRoleId, companyName, cohortName); result 212 sends the user to other jobs. */
public class HelpActivity extends AppCompatActivity {
}
