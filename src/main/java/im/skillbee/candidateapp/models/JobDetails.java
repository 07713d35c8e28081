/*
 * Full job record parsed by Gson and passed between screens as JSON through JsonParcelable, so
 * every field survives the trip, including values set locally such as isApplied and
 * interviewCredits. Field names are the JSON keys, spelling included, so a rename drops that value
 * on both parse and unparcel. Boxed fields are null when the reply lacks them, while primitives
 * fall back to 0 or false. The nested static classes are plain Gson types carried inside the same
 * JSON string.
 */
package im.skillbee.candidateapp.models;

import java.util.ArrayList;
import java.util.List;

/** A job with everything its details screen shows. */
public class JobDetails extends JsonParcelable {
    private String jobId;
    private long jobRoleId;
    private String title;
    private String companyName;
    private String companyEmail;
    /**
     * Integer rather than int, so a missing count stays null; unboxing it without a check throws
     * NullPointerException.
     */
    private Integer noOfOpenings;
    /**
     * The bounds of a range in expectedSalaryCurrency; either end may be null on its own.
     */
    private Integer expectedSalaryMin;
    private Integer expectedSalaryMax;
    private String expectedSalaryCurrency;
    /**
     * The same null rule applies to both experience bounds.
     */
    private Integer minExperience;
    private Integer maxExperience;
    private String jobLocationAddress;
    private String interviewLocationAddress;
    private String jobDesc;
    /**
     * Matches the JSON key letter for letter; renaming the field would stop it parsing.
     */
    private boolean showPrescreeing;
    private String applicationStatus;
    /**
     * int, so 0 when absent. A value changed through setInterviewCredits is what later parcels
     * carry.
     */
    private int interviewCredits;
    /**
     * Replaceable through setMeta; the replacement travels with the job when it is parcelled.
     */
    private JobDetailsMeta meta;
    private ArrayList<Phone> phones;
    private List<JobActivity> jobActivities;
    private List<String> freeAmenities;
    private List<Tag> tags;
    /**
     * Three-state: null when omitted, so unboxing it directly can throw.
     */
    private Boolean paid;
    private String paidDescription;
    private String status;
    /**
     * Null when the reply omits it, like the other boxed fields.
     */
    private Long createdAt;
    private ApplicationDetails applicationDetails;
    private String sex;
    private CountryRule country;
    private String jobRoleVideoUrl;
    private String jobRoleVideoThumbnailUrl;
    /**
     * int, so 0 when absent; the setter's value is kept across parcelling.
     */
    private int leftFreeApplications;
    private String category;
    private boolean showPremiumPaywall;
    /**
     * The JSON key is isApplied; getApplied and setApplied read and write this same public field.
     */
    public boolean isApplied;

    public String getJobId() {
        return jobId;
    }

    public long getJobRoleId() {
        return jobRoleId;
    }

    public String getTitle() {
        return title;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public Integer getNoOfOpenings() {
        return noOfOpenings;
    }

    public Integer getExpectedSalaryMin() {
        return expectedSalaryMin;
    }

    public Integer getExpectedSalaryMax() {
        return expectedSalaryMax;
    }

    public String getExpectedSalaryCurrency() {
        return expectedSalaryCurrency;
    }

    public Integer getMinExperience() {
        return minExperience;
    }

    public Integer getMaxExperience() {
        return maxExperience;
    }

    public String getJobLocationAddress() {
        return jobLocationAddress;
    }

    public String getInterviewLocationAddress() {
        return interviewLocationAddress;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public boolean isShowPrescreeing() {
        return showPrescreeing;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public int getInterviewCredits() {
        return interviewCredits;
    }

    public void setInterviewCredits(int interviewCredits) {
        this.interviewCredits = interviewCredits;
    }

    public JobDetailsMeta getMeta() {
        return meta;
    }

    public void setMeta(JobDetailsMeta meta) {
        this.meta = meta;
    }

    public ArrayList<Phone> getPhones() {
        return phones;
    }

    public List<JobActivity> getJobActivities() {
        return jobActivities;
    }

    public List<String> getFreeAmenities() {
        return freeAmenities;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Boolean getPaid() {
        return paid;
    }

    public String getPaidDescription() {
        return paidDescription;
    }

    public String getStatus() {
        return status;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public ApplicationDetails getApplicationDetails() {
        return applicationDetails;
    }

    public String getSex() {
        return sex;
    }

    public CountryRule getCountry() {
        return country;
    }

    public String getJobRoleVideoUrl() {
        return jobRoleVideoUrl;
    }

    public String getJobRoleVideoThumbnailUrl() {
        return jobRoleVideoThumbnailUrl;
    }

    public int getLeftFreeApplications() {
        return leftFreeApplications;
    }

    public void setLeftFreeApplications(int leftFreeApplications) {
        this.leftFreeApplications = leftFreeApplications;
    }

    public String getCategory() {
        return category;
    }

    public void setShowPremiumPaywall(boolean showPremiumPaywall) {
        this.showPremiumPaywall = showPremiumPaywall;
    }

    public boolean getApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

    /**
     * Built from JsonParcelable's helper, so unparcelling parses the JSON string back into a
     * JobDetails.
     */
    public static final Creator<JobDetails> CREATOR = JsonParcelable.creator(JobDetails.class);

    /** Something a user did on the job (APPLY, SAVE, WHATSAPP). */
    public static class JobActivity {
        /**
         * Kept as the raw string from the reply, with no check against a fixed set of values.
         */
        private String type;
        private String userId;

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class Tag {
        /**
         * Only the label is read from each tag object; other keys are ignored.
         */
        private String label;

        public String getLabel() {
            return label;
        }
    }

    /** The state of the user's application, with its message and colour. */
    public static class ApplicationDetails {
        private String message;
        /**
         * Kept as the reply's raw string and not parsed here.
         */
        private String color;
        private String status;

        public String getMessage() {
            return message;
        }

        public String getColor() {
            return color;
        }

        public String getStatus() {
            return status;
        }
    }

    /** Who may apply: nationality groups and nations to include and exclude. */
    public static class CountryRule {
        /**
         * Either group may be null when the reply omits it.
         */
        private CountryGroup include;
        private CountryGroup exclude;

        public CountryGroup getInclude() {
            return include;
        }

        public CountryGroup getExclude() {
            return exclude;
        }
    }

    public static class CountryGroup {
        /**
         * Used for both include and exclude; either list can be null.
         */
        private List<String> group;
        private List<String> nation;

        public List<String> getGroup() {
            return group;
        }

        public List<String> getNation() {
            return nation;
        }
    }
}
