package com.allevan.android.goevent.goframework.manager.rate.model;

/**
 * The ratings of one object: the user's own stars, and the average and voter count the rating
 * server gave back. Stored by GORatingManager as JSON (Gson).
 */
public class Rating {

    /** Stars of a user who has not rated. */
    public static final int NO_RATING_DEFAULT_VALUE = 0;

    public int userRating;
    /** True once the server has answered a submit that carried userRating. */
    public boolean submitted;

    private float averageRating;
    private int voterCount;

    public Rating(int userStars) {
        userRating = userStars;
    }

    public Rating(float average, int count) {
        userRating = NO_RATING_DEFAULT_VALUE;
        averageRating = average;
        voterCount = count;
    }

    public int getUserRating() {
        return userRating;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getVoterCount() {
        return voterCount;
    }

    public void setVoterCount(int voterCount) {
        this.voterCount = voterCount;
    }
}
