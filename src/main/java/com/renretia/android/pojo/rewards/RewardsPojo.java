/*
 * Holds a set of reward figures as plain mutable fields: points and percentages for posts, votes
 * and comments, plus a total. Nothing here derives the total from the parts, so each value is
 * simply whatever was last set.
 */
package com.renretia.android.pojo.rewards;

public class RewardsPojo {
    private double post_points;
    private double vote_pct;
    private double vote_points;
    private double comment_points;
    private double post_pct;
    private double comment_pct;
    private double total_points;

    public double getPost_points() {
        return post_points;
    }

    public void setPost_points(double post_points) {
        this.post_points = post_points;
    }

    public double getVote_pct() {
        return vote_pct;
    }

    /**
     * This setter and the other int setters below store the int widened to double, so a fractional
     * value such as 0.5 can only be set through setPost_points, the one setter taking a double.
     */
    public void setVote_pct(int vote_pct) {
        this.vote_pct = vote_pct;
    }

    public double getVote_points() {
        return vote_points;
    }

    public void setVote_points(int vote_points) {
        this.vote_points = vote_points;
    }

    public double getComment_points() {
        return comment_points;
    }

    public void setComment_points(int comment_points) {
        this.comment_points = comment_points;
    }

    public double getPost_pct() {
        return post_pct;
    }

    public void setPost_pct(int post_pct) {
        this.post_pct = post_pct;
    }

    public double getComment_pct() {
        return comment_pct;
    }

    public void setComment_pct(int comment_pct) {
        this.comment_pct = comment_pct;
    }

    public double getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }

    @Override
    public String toString() {
        // Builds a single bracketed line listing every field as name = value, e.g. "post_points =
        // 1.0", for logging.
        return "ClassPojo [post_points = " + post_points + ", vote_pct = "
                + vote_pct + ", vote_points = " + vote_points
                + ", comment_points = " + comment_points + ", post_pct = "
                + post_pct + ", comment_pct = " + comment_pct
                + ", total_points = " + total_points + "]";
    }
}
