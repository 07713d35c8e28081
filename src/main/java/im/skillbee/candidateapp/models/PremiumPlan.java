/*
 * Describes one element of getPremiumPlans' list, which is picked by cohort and screen, and its
 * planId goes into orderBody to start a payment. Texts, prices, videos and testimonials are only
 * read back through getters, and nothing here computes or checks them.
 */
package im.skillbee.candidateapp.models;

import java.util.ArrayList;

/** A paid plan as the backend offers it. */
public class PremiumPlan extends JsonParcelable {
    private String planId;
    private boolean showVideo;
    private PlanVideos videos;
    private String imageUrl;
    private String secondaryCtaText;
    private String secondaryCtaOnClick;
    /**
     * Primitive, so a plan without this key reads 0.
     */
    private int referralCountNeededForPremium;
    private String text;
    private String subText;
    private String title;
    private String descriptionV2;
    private String ctaText;
    /**
     * Both prices are boxed and can be null, and unboxing a null into an int throws
     * NullPointerException. Check them before arithmetic such as originalPrice 500 minus
     * discountedPrice 300 giving 200.
     */
    private Integer originalPrice;
    private Integer discountedPrice;
    private String currency;
    private String validity;
    private ArrayList<Video> testimonialVideos;

    public String getPlanId() {
        return planId;
    }

    public boolean getShowVideo() {
        return showVideo;
    }

    public PlanVideos getVideos() {
        return videos;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSecondaryCtaText() {
        return secondaryCtaText;
    }

    public String getSecondaryCtaOnClick() {
        return secondaryCtaOnClick;
    }

    public int getReferralCountNeededForPremium() {
        return referralCountNeededForPremium;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionV2() {
        return descriptionV2;
    }

    public String getCtaText() {
        return ctaText;
    }

    public Integer getOriginalPrice() {
        return originalPrice;
    }

    public Integer getDiscountedPrice() {
        return discountedPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getValidity() {
        return validity;
    }

    public ArrayList<Video> getTestimonialVideos() {
        return testimonialVideos;
    }

    /**
     * Declared again here because a static CREATOR is not inherited as an override; it must name
     * this class.
     */
    public static final Creator<PremiumPlan> CREATOR = JsonParcelable.creator(PremiumPlan.class);

    /**
     * Pairs a plan video with a safe-payment video, each with language variants. Either video, or
     * the whole videos field, may be null.
     */
    public static class PlanVideos {
        private SafePaymentVideo premiumPlanVideo;
        private SafePaymentVideo safePaymentVideo;

        public SafePaymentVideo getPremiumPlanVideo() {
            return premiumPlanVideo;
        }

        public SafePaymentVideo getSafePaymentVideo() {
            return safePaymentVideo;
        }
    }
}
