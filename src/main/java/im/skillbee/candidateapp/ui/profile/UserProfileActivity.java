package im.skillbee.candidateapp.ui.profile;

import androidx.appcompat.app.AppCompatActivity;

/** A user's profile (extras userId, deepLinkType, isFromDeeplink). */
public class UserProfileActivity extends AppCompatActivity {
}
