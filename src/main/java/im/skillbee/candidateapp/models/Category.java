/*
 * One job category as parsed by Gson, plus an isSelected flag that a list can toggle in place; the
 * flag stays false unless the JSON sets it.
 */
package im.skillbee.candidateapp.models;

public class Category {
    private String categoryId;
    private String categoryImage;
    private String defaultCategoryName;
    public boolean isSelected;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDefaultCategoryName() {
        return defaultCategoryName;
    }
}
