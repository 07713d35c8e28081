/*
 * Dagger keeps one app-wide instance that holds a pending deep-link Uri; reset sets it back to
 * null.
 */
package im.skillbee.candidateapp.utils;

import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Holds the deep link the app was opened with until a screen has handled it. */
@Singleton
public class DeeplinkManager {
    private Uri pendingLink;

    @Inject
    public DeeplinkManager() {
    }

    public void reset() {
        pendingLink = null;
    }
}
