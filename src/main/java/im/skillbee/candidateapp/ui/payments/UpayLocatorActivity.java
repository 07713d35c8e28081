package im.skillbee.candidateapp.ui.payments;

import androidx.appcompat.app.AppCompatActivity;

/** Where to pay cash at an outlet (extras referPayment, jobDetails, referralCount). */
public class UpayLocatorActivity extends AppCompatActivity {
}
