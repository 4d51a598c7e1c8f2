package com.amazon.whisperlink.service.activity;

/** Names an activity: the publisher's id and the activity's id within it. */
public class BasicActivityKey {
    private final String publisherId;
    private String activityId;

    public BasicActivityKey(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
