package im.skillbee.candidateapp.ui.tagging;

import androidx.appcompat.app.AppCompatActivity;

/** The employer's screening questions (extras questionList, jobId, jobRoleId, isPremiumRequired, datum); result 210 passed, 209 (with reasons) not. */
public class QuestionAnswerActivity extends AppCompatActivity {
}
