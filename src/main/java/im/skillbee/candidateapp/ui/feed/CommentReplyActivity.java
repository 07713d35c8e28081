package im.skillbee.candidateapp.ui.feed;

import androidx.appcompat.app.AppCompatActivity;

/** A comment thread (extras feedId, commentId, replyId, shouldBlink). */
public class CommentReplyActivity extends AppCompatActivity {
}
