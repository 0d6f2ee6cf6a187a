/*
 * Holds one line of a past order as six strings: date and time, price, name, status, image and
 * payment status.
 */
package com.fenladex.majesticlady.Model;

public class OrderHistoryItems {
    private String order_datetime, price, name, order_item_status, image, order_item_payment_status;

    public OrderHistoryItems(String order_datetime, String price, String name, String order_item_status, String image, String order_item_payment_status) {
        this.order_datetime = order_datetime;
        this.price = price;
        this.name = name;
        this.order_item_status = order_item_status;
        this.image = image;
        this.order_item_payment_status = order_item_payment_status;
    }

    public String getOrder_datetime() {
        return order_datetime;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getOrder_item_status() {
        return order_item_status;
    }

    public String getImage() {
        return image;
    }

    public String getOrder_item_payment_status() {
        return order_item_payment_status;
    }

    /**
     * This is the only setter, so a row's status can change in place while the other five values
     * stay as constructed. Because OrderHistory shares its list, the change shows wherever that
     * order is held.
     */
    public void setOrder_item_status(String order_item_status) {
        this.order_item_status = order_item_status;
    }
}
