package com.garvetro.D14.inappbilling.googleplay;

/**
 * Billing constants shared by the store wrappers.
 */
public class Consts {
    /**
     * Set by DuelsLoader.onCreate from the native public-build define.
     */
    public static boolean DEBUG = false;

    /**
     * The state of a purchase, numbered as the store reports it (0 purchased, 1 canceled,
     * 2 refunded).
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }
}
