package com.android.vending.billing;

/** Test code only: lets the billing stand-in's purchase flow be paid. */
public final class Billing {

    private Billing() {
    }

    public static void setPaid(boolean paid) {
        InAppBillingService.paid = paid;
    }
}
