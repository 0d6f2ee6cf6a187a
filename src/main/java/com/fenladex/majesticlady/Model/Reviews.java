package com.fenladex.majesticlady.Model;

/** A review of one product: the same fields as a Review of the store's list. */
public class Reviews extends Review {
    public Reviews(String userName, String reviewsDate, String rating, String description) {
        super(userName, reviewsDate, rating, description);
    }
}
