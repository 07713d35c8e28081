/*
 * Starts MainActivity with a fresh Intent and finishes at once, so Back from the home screen does
 * not return here.
 */
package im.skillbee.candidateapp.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.skillbee.candidateapp.MainActivity;

/** The launcher: opens the home screen. */
public class SpalshScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
