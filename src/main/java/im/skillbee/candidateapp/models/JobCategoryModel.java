/*
 * Category list reply; Gson leaves categories null when the key is missing.
 */
package im.skillbee.candidateapp.models;

import java.util.List;

public class JobCategoryModel {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
