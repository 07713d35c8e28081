/*
 * Uses the report screen's layout, empty check and 212 result, and changes only the heading, the
 * hint and the wording that send passes on.
 */
package im.skillbee.candidateapp.ui.help;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import im.skillbee.candidateapp.R;

/**
 * Help for a job (extras jobId, jobRoleId, companyName, cohortName): the Report screen, whose text
 * is sent to the job help channel; result 212 sends the user to other jobs.
 */
public class HelpActivity extends ReportFraudFlowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.heading)).setText("Get help with this job");
        ((EditText) findViewById(R.id.report_text)).setHint("What do you need help with?");
    }

    @Override
    protected void send(String text) {
        // Calls the parent's four-argument send, which adds the job ids, the company and the
        // user's text after this subject that names the cohort.
        send("Help asked (" + getIntent().getStringExtra("cohortName") + "): ", text, "Job help", "job_help");
    }
}
