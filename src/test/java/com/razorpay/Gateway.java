/*
 * Sits in the payment gateway's own package so that tests can build a PaymentData from a payment
 * id, an order id and a signature.
 */
package com.razorpay;

/** What the Razorpay gateway hands the app after a payment (its setters are package-private). */
public final class Gateway {
    private Gateway() {
    }

    public static PaymentData paymentData(String paymentId, String orderId, String signature) {
        PaymentData data = new PaymentData();
        data.setPaymentId(paymentId);
        data.setOrderId(orderId);
        data.setSignature(signature);
        return data;
    }
}
