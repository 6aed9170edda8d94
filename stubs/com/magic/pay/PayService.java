package com.magic.pay;

/**
 * Stand-in of the payment SDK: no payment channel exists here, so every order answers unpaid.
 * Only a test's own call to setPaidForTest makes it answer otherwise.
 */
public final class PayService {
    private static boolean paid;

    private PayService() {
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Orders plan planId at the given price (yuan); the answer comes back at once. */
    public static void pay(String planId, double price, PayCallback callback) {
        callback.onPayResult(planId, paid);
    }

    public interface PayCallback {
        void onPayResult(String planId, boolean paid);
    }
}
