package jp.elbeza.sensilglobal.billing.util;

public class IABConsts {

    /** purchaseState of a purchase, in the order of its values. */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        public static PurchaseState valueOf(int state) {
            return values()[state];
        }
    }
}
