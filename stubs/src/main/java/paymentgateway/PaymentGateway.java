package paymentgateway;

/**
 * Stand-in for a payment gateway (billing is not rebuilt here). It takes no money and answers
 * unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
public class PaymentGateway {

    public static final String PAID = "Paid";
    public static final String UNPAID = "Unpaid";

    private static boolean paidForTest;

    public static String pay(String transactionId, String amount) {
        return paidForTest ? PAID : UNPAID;
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
