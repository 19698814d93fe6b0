/*
 * One order-history entry as twelve strings, fixed at construction; several getters have names
 * that differ from the fields they return.
 */
package net.talrolor.thagamapp.PojoClass;

public class PojoForOrderHistory {

    private String bookingId;
    private String transactionNo;
    private String bookingType;
    private String deliveryDate;
    private String deliveryTime;
    private String bookingCount;
    private String bookingAmount;
    private String address1;
    private String address2;
    private String city;
    private String pincode;
    private String paymentStatus;

    /**
     * Twelve String parameters in a row, so the compiler cannot catch a swapped pair; callers must
     * follow this exact order.
     */
    public PojoForOrderHistory(String bookingId, String transactionNo, String bookingType, String deliveryDate, String deliveryTime, String bookingCount, String bookingAmount, String address1, String address2, String city, String pincode, String paymentStatus) {
        this.bookingId = bookingId;
        this.transactionNo = transactionNo;
        this.bookingType = bookingType;
        this.deliveryDate = deliveryDate;
        this.deliveryTime = deliveryTime;
        this.bookingCount = bookingCount;
        this.bookingAmount = bookingAmount;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.pincode = pincode;
        this.paymentStatus = paymentStatus;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getBookingType() {
        return bookingType;
    }

    /**
     * getDate and getTime return deliveryDate and deliveryTime.
     */
    public String getDate() {
        return deliveryDate;
    }

    public String getTime() {
        return deliveryTime;
    }

    /**
     * getItemCount returns bookingCount and getGrandTotal returns bookingAmount, both as text that
     * callers parse before any arithmetic.
     */
    public String getItemCount() {
        return bookingCount;
    }

    public String getGrandTotal() {
        return bookingAmount;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    /**
     * paymentStatus is returned as it was given, with no check of its value.
     */
    public String getPaymentStatus() {
        return paymentStatus;
    }
}
