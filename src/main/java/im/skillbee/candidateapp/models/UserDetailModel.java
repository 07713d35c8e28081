/*
 * Is sent whole as the body of editUser and is what editUser and postImage send back as data.
 * Setters exist only for titles, categories, the new-title pair, image and premium status. Every
 * other field is read-only after deserialization, and any key the JSON leaves out keeps Java's
 * default of null or 0.
 */
package im.skillbee.candidateapp.models;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user, as the backend sends it and OnBoardingStatusHelper stores it. */
public class UserDetailModel {
    private String userId;
    private String name;
    private String countryCode;
    private String phone;
    private String countryId;
    private String stateId;
    private String cityId;
    /**
     * Primitive, so a missing key reads 0 years, which looks the same as a real 0.
     */
    private int experienceYears;
    private List<String> titles;
    private List<String> categories;
    /**
     * Boxed, so it has three states: true, false, or null when never set.
     */
    private Boolean isNewTitle;
    private String newTitle;
    private String image;
    /**
     * The upload link gives the target for ApiService.uploadFile, and the after-upload link gives
     * the served address; each holds one entry per format.
     */
    private ImageLinks imageUploadLink;
    private ImageLinks imageUrlAfterUpload;
    private String sex;
    private String nationality;
    /**
     * Boxed and null when unknown, so unboxing it without a check throws NullPointerException.
     */
    private Double lastSalary;
    private String currency;
    private UserPremiumData userPremium;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getStateId() {
        return stateId;
    }

    public String getCityId() {
        return cityId;
    }

    public int getExperienceYears() {
        return experienceYears;
    }

    public List<String> getTitles() {
        return titles;
    }

    /**
     * Takes an ArrayList although the field is a List, so a caller holding another kind of List
     * must copy it first.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    /**
     * The two overloads set different fields: a Boolean sets isNewTitle and a String sets
     * newTitle. A bare null argument matches both and does not compile, so cast it to pick one.
     */
    public void setNewTitle(Boolean isNewTitle) {
        this.isNewTitle = isNewTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ImageLinks getImageUploadLink() {
        return imageUploadLink;
    }

    public ImageLinks getImageUrlAfterUpload() {
        return imageUrlAfterUpload;
    }

    public String getSex() {
        return sex;
    }

    public String getNationality() {
        return nationality;
    }

    public Double getLastSalary() {
        return lastSalary;
    }

    public String getCurrency() {
        return currency;
    }

    public UserPremiumData getUserPremium() {
        return userPremium;
    }

    public void setUserPremium(UserPremiumData userPremium) {
        this.userPremium = userPremium;
    }

    /** One link per image format: where to upload, or where the uploaded image is served. */
    public static class ImageLinks {
        /**
         * Each format's getter returns null when the backend sent no link for that format.
         */
        private String PNG;
        private String JPG;
        private String JPEG;

        public String getPNG() {
            return PNG;
        }

        public String getJPG() {
            return JPG;
        }

        public String getJPEG() {
            return JPEG;
        }
    }
}
