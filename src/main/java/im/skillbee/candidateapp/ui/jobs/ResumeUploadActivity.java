/*
 * Chains asynchronous steps, where each step starts from the observer of the step before. The user
 * picks a file in the document chooser. FeedViewModel then fetches upload links and the file is
 * uploaded to the post link. Next the user's document questions are fetched, the get link is saved
 * as the answer to the choice tagged USER_CV, and the job is applied to. cv and cvUrl carry the
 * picked file and its download link between steps, so each must be set before the observer that
 * reads it fires. Every failing step ends in failed, which re-enables the button so the user can
 * start again from picking a file.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModelProvider;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.Datum;
import im.skillbee.candidateapp.models.taggingModels.Placeholder;
import im.skillbee.candidateapp.models.taggingModels.Question;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.feed.FeedReferralAdActivtiy;
import im.skillbee.candidateapp.ui.feed.FeedViewModel;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Asks for the resume a job needs (extras jobDetails as Datum, resumeDetails): the picked CV is
 * uploaded, saved as the answer to the user's CV question, and the job is applied to; the job comes
 * back as jobModel with applied true. A failed step says so and returns nothing.
 */
public class ResumeUploadActivity extends DaggerAppCompatActivity {
    /**
     * onActivityResult compares against this request code to recognise the document chooser's
     * answer.
     */
    static final int REQUEST_DOCUMENT = 102;

    @Inject
    public ViewModelProviderFactory viewModelFactory;
    public FeedViewModel feedViewModel;
    public JobDetailViewModel jobDetailViewModel;
    public CTAButton ctaButton;
    public Datum job;
    public Uri cv;
    public String cvUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_upload);
        // job must be present, because both the apply step and the returned result use it.
        job = getIntent().getParcelableExtra("jobDetails");
        feedViewModel = new ViewModelProvider(this, viewModelFactory).get(FeedViewModel.class);
        jobDetailViewModel = new ViewModelProvider(this, viewModelFactory).get(JobDetailViewModel.class);
        ctaButton = findViewById(R.id.cta);
        ctaButton.setOnClickListener(v -> startActivityForResult(FeedReferralAdActivtiy.documentChooser(), REQUEST_DOCUMENT));
        // links is expected to hold a get link, kept as the CV's address, and a post link that the
        // file is sent to.
        feedViewModel.uploadLinksLiveData.observe(this, links -> {
            if (links == null) {
                failed("CV Upload Failed");
                return;
            }
            // cvUrl must be set before the upload starts, because the documents step saves it as
            // the answer.
            cvUrl = links.get("get").getAsString();
            feedViewModel.uploadImage(cv, links.get("post").getAsString(), false);
        });
        feedViewModel.uploadImageLiveData.observe(this, uploaded -> {
            // The upload answer carries its outcome under the key boolean; only true moves on to
            // fetching the user's documents.
            if (uploaded.get("boolean").getAsBoolean()) {
                feedViewModel.getUserDocuments();
            } else {
                failed("CV Upload Failed");
            }
        });
        feedViewModel.userDocumentsLiveData.observe(this, documents -> {
            // Scans every question and choice for the first choice whose tag matches USER_CV,
            // ignoring case. The return stops the scan, so exactly one answer is saved.
            if (documents != null && documents.isSuccess()) {
                for (Question question : documents.getData().getQuestions()) {
                    for (Question.Choice choice : question.getChoices()) {
                        if ("USER_CV".equalsIgnoreCase(choice.getTagIdentifier())) {
                            Placeholder placeholder = new Placeholder();
                            placeholder.setImageUrl(cvUrl);
                            placeholder.setChoiceIds(new ArrayList<>(Collections.singletonList(choice.getId())));
                            feedViewModel.saveAnswers(question, new ArrayList<>(Collections.singletonList(placeholder)));
                            return;
                        }
                    }
                }
            }
            // Reached when the documents failed, were null or had no USER_CV choice.
            failed("CV Upload Failed");
        });
        feedViewModel.saveAnswers.observe(this, response -> {
            if (response != null && response.isSuccess()) {
                // Concatenation with an empty string turns the job role id into the String that
                // apply expects.
                jobDetailViewModel.apply(job.getJobId(), "" + job.getJobRoleId(), "APPLY");
            } else {
                failed("CV Upload Failed");
            }
        });
        jobDetailViewModel.applyLiveData.observe(this, response -> {
            if (response == null || !response.isSuccess()) {
                failed(response == null ? "Some error occurred, please try again" : response.getPrettyMessage());
                return;
            }
            // The same Datum that came in goes back with applied set, so the caller can update its
            // own copy.
            job.setApplied(true);
            setResult(RESULT_OK, new Intent().putExtra("jobModel", job));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or an empty result leaves the screen as it was.
        if (requestCode == REQUEST_DOCUMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            cv = data.getData();
            // The text after the last dot becomes the extension, so report.PDF gives pdf. With no
            // dot, lastIndexOf returns -1 and the whole name is used.
            String name = DocumentFile.fromSingleUri(this, cv).getName();
            // The button stays in its in-progress state until failed runs or the screen finishes.
            ctaButton.invalidateIntermediateButton();
            feedViewModel.getUploadLinks(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "image", false);
        }
    }

    /**
     * All failures funnel here; the button becomes tappable again so the user can retry.
     */
    private void failed(String message) {
        ctaButton.validateButton();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
