/*
 * Holds an order returned by the server with its id, product, price, amount, paid flag, pay link
 * and description, plus a balance that can be set to check whether it covers the price.
 */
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
    double balance;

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

    public final String getProductName() {
        return this.productName;
    }

    public final double getBalance() {
        return this.balance;
    }

    public final void setBalance(double balance) {
        this.balance = balance;
    }

    public final boolean isBalanceEnough() {
        // Equal values count as enough: a balance of 10.0 against a price of 10.0 returns true.
        return this.balance >= this.price;
    }

    public final String getPayUrl() {
        return this.payUrl;
    }
}
