/*
 * Holds one cart row as strings, set once in the constructor and read through getters; there are
 * no setters.
 */
package net.talrolor.thagamapp.PojoClass;

public class PojoForCartList {

    private String productId;
    private String productImage;
    private String productName;
    private String productQty;
    private String singlePrice;
    private String totalPrice;
    private String userId;
    private String isPromocode;

    /**
     * Eight String parameters in a row, so swapping two of them, such as singlePrice and
     * totalPrice, still compiles; callers must keep this order.
     */
    public PojoForCartList(String productId, String productImage, String productName, String productQty, String singlePrice, String totalPrice, String userId, String isPromocode) {
        this.productId = productId;
        this.productImage = productImage;
        this.productName = productName;
        this.productQty = productQty;
        this.singlePrice = singlePrice;
        this.totalPrice = totalPrice;
        this.userId = userId;
        this.isPromocode = isPromocode;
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

    public String getProductQty() {
        return productQty;
    }

    /**
     * Prices and quantity stay as text, so callers parse them before any arithmetic.
     */
    public String getSinglePrice() {
        return singlePrice;
    }

    public String getIsPromocode() {
        return isPromocode;
    }
}
