package com.briritia.gawgaw.model;

/**
 * Delivery price for an order total between from and to.
 */
public class DeliveryPriceItem {
    private int from;
    private int to;
    private int price;

    public DeliveryPriceItem(int from, int to, int price) {
        this.from = from;
        this.to = to;
        this.price = price;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int getPrice() {
        return price;
    }
}
