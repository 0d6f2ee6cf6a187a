/*
 * Holds one add-on's id, title, description and price as strings, plus a selection flag. The four
 * strings are fixed at construction; select starts false and is the only value that can change.
 */
package com.fenladex.majesticlady.Model;

public class AddOnService {
    private String id, title, des, price;
    private boolean select;

    public AddOnService(String id, String title, String des, String price) {
        this.id = id;
        this.title = title;
        this.des = des;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getPrice() {
        return price;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
