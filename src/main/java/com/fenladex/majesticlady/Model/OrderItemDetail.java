/*
 * Holds one line of a placed order as nine strings, with the order's totals carried alongside.
 * SharedPreference saves and restores these lines as JSON.
 */
package com.fenladex.majesticlady.Model;

public class OrderItemDetail {
    /**
     * codCharge is stored under the JSON key codcharge. A key missing on read comes back as an
     * empty string, not null.
     */
    private String name, quantity, unit_price, total, image, grandtotal, discount, shippingcharge, codCharge;

    /**
     * Argument order matches the order GetOrderSummary reads them in, with the totals after image.
     */
    public OrderItemDetail(String name, String quantity, String unit_price, String total, String image, String grandtotal, String discount, String shippingcharge, String codCharge) {
        this.name = name;
        this.quantity = quantity;
        this.unit_price = unit_price;
        this.total = total;
        this.image = image;
        this.grandtotal = grandtotal;
        this.discount = discount;
        this.shippingcharge = shippingcharge;
        this.codCharge = codCharge;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getTotal() {
        return total;
    }

    public String getImage() {
        return image;
    }

    public String getGrandtotal() {
        return grandtotal;
    }

    public String getDiscount() {
        return discount;
    }

    public String getShippingcharge() {
        return shippingcharge;
    }

    public String getCodCharge() {
        return codCharge;
    }
}
