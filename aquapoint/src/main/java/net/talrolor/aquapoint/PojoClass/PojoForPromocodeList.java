/*
 * Read-only holder for one promo code entry, with its id, code text, discount and discount
 * description.
 */
package net.talrolor.aquapoint.PojoClass;

public class PojoForPromocodeList {

    private String promocodeId;
    private String promocode;
    private String discount;
    private String discountDesc;

    public PojoForPromocodeList(String promocodeId, String promocode, String discount, String discountDesc) {
        this.promocodeId = promocodeId;
        this.promocode = promocode;
        this.discount = discount;
        this.discountDesc = discountDesc;
    }

    public String getPromocodeId() {
        return promocodeId;
    }

    /**
     * getPromocodeName returns the promocode field, and getDescription returns discountDesc.
     */
    public String getPromocodeName() {
        return promocode;
    }

    public String getDescription() {
        return discountDesc;
    }
}
