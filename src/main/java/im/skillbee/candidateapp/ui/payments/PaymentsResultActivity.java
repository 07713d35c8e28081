/*
 * Shows success or failure text from isPaymentSuccess, which defaults to failure when the extra is
 * missing. Its only button closes the screen.
 */
package im.skillbee.candidateapp.ui.payments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import im.skillbee.candidateapp.R;

/** The outcome of a payment (extras isPaymentSuccess, homePageFlow): whether it went through, and a button that closes. */
public class PaymentsResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments_result);
        ((TextView) findViewById(R.id.result_text)).setText(getIntent().getBooleanExtra("isPaymentSuccess", false)
                ? "Payment successful" : "Payment failed, please try again");
        // Finishing sets no result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.cta).setOnClickListener(v -> finish());
    }
}
