/*
 * Holds one string per language, and Vid and PremiumPlan.PlanVideos reuse it; either language may
 * be null.
 */
package im.skillbee.candidateapp.models;

/** A video in Hindi and English. */
public class SafePaymentVideo extends JsonParcelable {
    private String hindi;
    private String english;

    public String getHindi() {
        return hindi;
    }

    public String getEnglish() {
        return english;
    }

    public static final Creator<SafePaymentVideo> CREATOR = JsonParcelable.creator(SafePaymentVideo.class);
}
