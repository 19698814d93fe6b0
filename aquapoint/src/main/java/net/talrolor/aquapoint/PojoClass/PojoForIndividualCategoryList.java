/*
 * Read-only holder for one sub-category, with its own id and name plus a categoryId string.
 */
package net.talrolor.aquapoint.PojoClass;

public class PojoForIndividualCategoryList {

    private String subCategoryId;
    private String subCategoryName;
    private String categoryId;

    /**
     * Argument order is sub-category id, then name, then category id; nothing is checked.
     */
    public PojoForIndividualCategoryList(String subCategoryId, String subCategoryName, String categoryId) {
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }
}
