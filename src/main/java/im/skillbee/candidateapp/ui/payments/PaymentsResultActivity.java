package im.skillbee.candidateapp.ui.payments;

import androidx.appcompat.app.AppCompatActivity;

/** The outcome of a payment (extras isPaymentSuccess, homePageFlow). */
public class PaymentsResultActivity extends AppCompatActivity {
}
