/*
 * The cta trims the typed text, answers empty input with a toast, and otherwise passes the text to
 * the one-argument send, sets result 212 and closes. Subclasses change the subject, title and
 * channel by overriding that send, and the four-argument send builds the message and gives it to
 * the view model.
 */
package im.skillbee.candidateapp.ui.help;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.ui.jobs.EmployerDetailViewModel;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import javax.inject.Inject;

/**
 * Report a job (extras jobId, jobRoleId, companyName): what is wrong is sent to the job reports
 * channel, then result 212 sends the user to other jobs.
 */
public class ReportFraudFlowActivity extends DaggerAppCompatActivity {

    @Inject
    public ViewModelProviderFactory viewModelFactory;
    /**
     * Created in onCreate from the injected factory; send uses it, so send must not run before
     * onCreate.
     */
    public EmployerDetailViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_fraud_flow);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(EmployerDetailViewModel.class);
        EditText report = findViewById(R.id.report_text);
        findViewById(R.id.cta).setOnClickListener(v -> {
            String text = report.getText().toString().trim();
            // Input made only of spaces counts as empty because of the trim above.
            if (text.isEmpty()) {
                Toast.makeText(this, "Please tell us what is wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            send(text);
            // 212 is set right after send hands the message to the view model, whatever happens to
            // the post afterwards.
            setResult(212);
            finish();
        });
    }

    /** Sends the user's text as a job report. */
    protected void send(String text) {
        send("Job reported: ", text, "Job report", "job_reports");
    }

    /** Sends the user's text after the subject and the job it is about, with a title to a channel. */
    protected void send(String subject, String text, String title, String channel) {
        // For example, subject "Job reported: ", jobId a, jobRoleId b and company c give "Job
        // reported: a / b of c", then the text on a new line.
        viewModel.postMessage(subject + getIntent().getStringExtra("jobId") + " / "
                + getIntent().getStringExtra("jobRoleId") + " of " + getIntent().getStringExtra("companyName")
                + "\n" + text, title, channel);
    }
}
