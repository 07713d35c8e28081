package im.skillbee.candidateapp.ui.payments;

import androidx.appcompat.app.AppCompatActivity;

/** Earn premium by referrals (extras referPayment, referralCount). */
public class ReferAndWinPremiumActivity extends AppCompatActivity {
}
