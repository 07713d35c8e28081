/*
 * Holds the data of getVideos for one screen; video is null when the backend sends none.
 */
package im.skillbee.candidateapp.models.Upay;

import im.skillbee.candidateapp.models.SafePaymentVideo;

/** The videos of a screen. */
public class Vid {
    private SafePaymentVideo video;

    public SafePaymentVideo getVideo() {
        return video;
    }
}
