/*
 * Builds a label and a RadioGroup for each question at runtime, keeping the groups in question
 * order, so index i of choiceGroups and of questions is the same question. Once every group has a
 * choice, the button saves the answers one at a time. saved is the index of the answer in flight,
 * and the saveAnswers observer advances it and starts the next save. After the last save the
 * observer asks for eligibility by jobRoleId. A failed save or check re-enables the button, so the
 * whole sequence restarts from the first answer.
 */
package im.skillbee.candidateapp.ui.tagging;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.taggingModels.Placeholder;
import im.skillbee.candidateapp.models.taggingModels.Question;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.feed.FeedViewModel;
import im.skillbee.candidateapp.ui.jobs.JobDetailViewModel;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

/**
 * The employer's screening questions (extras questionList, jobId, jobRoleId, isPremiumRequired,
 * datum), one choice each. The answers are saved one after another, then the eligibility is asked
 * again: result 210 when eligible, else 209 with its reasons.
 */
public class QuestionAnswerActivity extends DaggerAppCompatActivity {

    @Inject
    public ViewModelProviderFactory viewModelFactory;
    public FeedViewModel feedViewModel;
    public JobDetailViewModel jobDetailViewModel;
    public ArrayList<Question> questions;
    public final ArrayList<RadioGroup> choiceGroups = new ArrayList<>();
    public CTAButton ctaButton;
    /**
     * Number of answers confirmed so far, which is also the index that saveAnswer reads; each tap
     * resets it to 0.
     */
    public int saved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer);
        questions = getIntent().getParcelableArrayListExtra("questionList");
        feedViewModel = new ViewModelProvider(this, viewModelFactory).get(FeedViewModel.class);
        jobDetailViewModel = new ViewModelProvider(this, viewModelFactory).get(JobDetailViewModel.class);
        LinearLayout list = findViewById(R.id.questions);
        for (Question question : questions) {
            TextView text = new TextView(this);
            text.setText(question.getShortText());
            list.addView(text);
            // Buttons get generated ids when added to the group, so saveAnswer finds a choice by
            // its child index, not by id.
            RadioGroup group = new RadioGroup(this);
            for (Question.Choice choice : question.getChoices()) {
                RadioButton button = new RadioButton(this);
                button.setText(choice.getText());
                group.addView(button);
            }
            list.addView(group);
            choiceGroups.add(group);
        }
        ctaButton = findViewById(R.id.cta);
        ctaButton.setOnClickListener(v -> {
            for (RadioGroup group : choiceGroups) {
                // -1 means no button in the group is checked; a single unanswered question blocks
                // the whole save.
                if (group.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, "Please answer every question", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            ctaButton.invalidateIntermediateButton();
            // Restarting at 0 saves every answer again, including ones already saved before an
            // earlier failure.
            saved = 0;
            saveAnswer();
        });
        // All saves answer through the one saveAnswers LiveData, so running them one after another
        // lets saved tie each response to its question.
        feedViewModel.saveAnswers.observe(this, response -> {
            if (response == null || !response.isSuccess()) {
                failed();
            } else if (++saved < questions.size()) {
                saveAnswer();
            } else {
                jobDetailViewModel.checkEligibility(getIntent().getStringExtra("jobRoleId"));
            }
        });
        // Failures from checkEligibility also arrive here, posted as V2 responses.
        jobDetailViewModel.jobEligibilityLiveDataV2.observe(this, response -> {
            if (response == null || !response.isSuccess()) {
                failed();
            } else if (response.getData().getIsEligible()) {
                setResult(210);
                finish();
            } else {
                // The reasons go back under the key reasons for the caller to show.
                setResult(209, new Intent().putParcelableArrayListExtra("reasons", response.getData().getReasons()));
                finish();
            }
        });
    }

    private void failed() {
        ctaButton.validateButton();
        Toast.makeText(this, "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
    }

    /** Sends the choice picked for the next question to be saved. */
    private void saveAnswer() {
        RadioGroup group = choiceGroups.get(saved);
        // The checked button's position in its group indexes the question's choices, because the
        // buttons were added in choice order.
        int checked = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        Question question = questions.get(saved);
        Placeholder placeholder = new Placeholder();
        placeholder.setChoiceIds(new ArrayList<>(Collections.singletonList(question.getChoices().get(checked).getId())));
        feedViewModel.saveAnswers(question, new ArrayList<>(Collections.singletonList(placeholder)));
    }
}
