/*
 * Groups one placed order's id and payment type with its item rows, and implements Item so an
 * order can be a row of a paged list. The item list is stored by reference, so changes made
 * through getArrayOrderHistoryItems show in this order.
 */
package com.fenladex.majesticlady.Model;

import java.util.ArrayList;

public class OrderHistory implements Item {
    private String order_id, order_payment_type;
    private ArrayList<OrderHistoryItems> arrayOrderHistoryItems;

    public OrderHistory(String order_id, String order_payment_type, ArrayList<OrderHistoryItems> arrayOrderHistoryItems) {
        this.order_id = order_id;
        this.order_payment_type = order_payment_type;
        this.arrayOrderHistoryItems = arrayOrderHistoryItems;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_payment_type() {
        return order_payment_type;
    }

    public ArrayList<OrderHistoryItems> getArrayOrderHistoryItems() {
        return arrayOrderHistoryItems;
    }
}
