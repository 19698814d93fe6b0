/*
 * Holds one product row as five strings set once in the constructor and read only through getters;
 * with no setters, a row never changes after it is built.
 */
package net.talrolor.thagamapp.PojoClass;

public class PojoForProductList {

    private String productId;
    private String productImage;
    private String productName;
    private String productPrice;
    /**
     * Kept as a string like every other field; nothing here parses or checks it.
     */
    private String isPromoCode;

    public PojoForProductList(String productId, String productImage, String productName, String productPrice, String isPromoCode) {
        this.productId = productId;
        this.productImage = productImage;
        this.productName = productName;
        this.productPrice = productPrice;
        this.isPromoCode = isPromoCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getIsPromoCode() {
        return isPromoCode;
    }
}
