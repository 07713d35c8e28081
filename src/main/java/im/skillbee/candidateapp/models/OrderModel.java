/*
 * Comes back from generateOrder; its orderId returns later to verifyBody together with the
 * checkout's payment id and signature.
 */
package im.skillbee.candidateapp.models;

/** A payment order to pay through the checkout. */
public class OrderModel {
    private String orderId;
    private String razorpayKeyId;

    public String getOrderId() {
        return orderId;
    }

    public String getRazorpayKeyId() {
        return razorpayKeyId;
    }
}
