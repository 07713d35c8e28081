/*
 * Describes one testimonial in PremiumPlan's list; any of its three strings may be null.
 */
package im.skillbee.candidateapp.models;

/** A testimonial video. */
public class Video {
    private String videoUrl;
    private String thumbnailUrl;
    private String name;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getName() {
        return name;
    }
}
