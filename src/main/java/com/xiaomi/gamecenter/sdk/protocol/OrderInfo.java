package com.xiaomi.gamecenter.sdk.protocol;

public final class OrderInfo {
    String orderId;
    String productName;
    int resultCode;
    String payUrl;
    int amount;
    double price;
    boolean paid;
    String description;

    public final String getOrderId() {
        return this.orderId;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final int getAmount() {
        return this.amount;
    }

    public final boolean isPaid() {
        return this.paid;
    }

    public final double getPrice() {
        return this.price;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getPayUrl() {
        return this.payUrl;
    }
}
