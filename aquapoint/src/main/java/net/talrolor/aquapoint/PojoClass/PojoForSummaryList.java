/*
 * Holds one row's name, tax, qty and amount as strings, all set once by the constructor and only
 * read back through the getters, since no method changes them afterwards.
 */
package net.talrolor.aquapoint.PojoClass;

public class PojoForSummaryList {

    private String name;
    private String tax;
    private String qty;
    private String amount;

    public PojoForSummaryList(String name, String tax, String qty, String amount) {
        this.name = name;
        this.tax = tax;
        this.qty = qty;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getTax() {
        return tax;
    }

    public String getQty() {
        return qty;
    }

    public String getAmount() {
        return amount;
    }
}
