package im.skillbee.candidateapp.ui.help;

import androidx.appcompat.app.AppCompatActivity;

/** Report a job (extras jobId, jobRoleId, companyName); result 212 sends the user to other jobs. */
public class ReportFraudFlowActivity extends AppCompatActivity {
}
