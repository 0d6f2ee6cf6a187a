/*
 * Holds one order line's feedback details as nine strings, and implements Item so it can sit in a
 * paged list beside the Footer row.
 */
package com.fenladex.majesticlady.Model;

public class Feedback implements Item {
    private String ordername, order_id, orderitem_date, price, feedback_id, orderitem_image, orderitem_status, product_id, orderitem_id;

    /**
     * Order matters: feedback_id is fifth, between price and orderitem_image, and the last two
     * arguments are product_id and then orderitem_id.
     */
    public Feedback(String ordername, String order_id, String orderitem_date, String price, String feedback_id, String orderitem_image, String orderitem_status, String product_id, String orderitem_id) {
        this.ordername = ordername;
        this.order_id = order_id;
        this.orderitem_date = orderitem_date;
        this.price = price;
        this.feedback_id = feedback_id;
        this.orderitem_image = orderitem_image;
        this.orderitem_status = orderitem_status;
        this.product_id = product_id;
        this.orderitem_id = orderitem_id;
    }

    public String getFeedback_id() {
        return feedback_id;
    }

    public String getOrdername() {
        return ordername;
    }

    /**
     * Some getter names differ from their fields: getOrderId reads order_id, getOrderDate reads
     * orderitem_date, and getImage reads orderitem_image.
     */
    public String getOrderId() {
        return order_id;
    }

    public String getOrderDate() {
        return orderitem_date;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return orderitem_image;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getOrderitem_id() {
        return orderitem_id;
    }
}
