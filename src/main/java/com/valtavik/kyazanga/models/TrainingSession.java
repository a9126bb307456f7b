/*
 * Holds one training session's trainer, topic, thematic, venue, start and end dates, member count
 * and id. The list adapter binds these values to its rows, filters on thematic and venue, and
 * reports the id when a row is tapped.
 */
package com.valtavik.kyazanga.models;

public class TrainingSession {
    private String trainer;
    private String topic;
    private String thematic;
    /**
     * Dates are stored as raw strings, and the adapter formats them only when it shows them.
     */
    private String startDate;
    private String endDate;
    /**
     * Primitive ints, so an unset count or id reads as 0.
     */
    private int memberCount;
    private int id;
    private String venue;


    public String getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Venue and thematic are the two fields the adapter's filter searches, after upper-casing
     * them.
     */
    public String getVenue() {
        return venue;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getThematic() {
        return thematic;
    }

    public String getTopic() {
        return topic;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setThematic(String thematic) {
        this.thematic = thematic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

}
