package com.fenladex.majesticlady.Model;

public class Reviews {
    private String userName, reviewsDate, rating, description;

    public Reviews(String userName, String reviewsDate, String rating, String description) {
        this.userName = userName;
        this.reviewsDate = reviewsDate;
        this.rating = rating;
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public String getReviewsDate() {
        return reviewsDate;
    }

    public String getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }
}
