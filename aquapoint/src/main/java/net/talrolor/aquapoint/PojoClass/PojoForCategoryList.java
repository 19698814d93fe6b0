/*
 * Read-only holder for one category's id, name, image and description strings.
 */
package net.talrolor.aquapoint.PojoClass;

public class PojoForCategoryList {

    private String id;
    private String name;
    private String image;
    private String description;

    /**
     * Takes four strings in the order id, name, image, description; nothing is checked or parsed.
     */
    public PojoForCategoryList(String id, String name, String image, String description) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
