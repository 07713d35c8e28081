/* Stand-in for Firebase Dynamic Links' ShortDynamicLink (see FirebaseDynamicLinks). */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * A class here with no getWarnings; in Firebase, ShortDynamicLink is an interface that also lists
 * warnings.
 */
public class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }

    public interface Suffix {
        int UNGUESSABLE = 1;
        int SHORT = 2;
    }
}
