package com.amazon.whisperlink.transport;

/** What a channel offers; channels with a lower priority number are preferred. */
public class TransportFeatures implements Comparable<TransportFeatures> {
    private int priority;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(TransportFeatures other) {
        return priority < other.priority ? -1 : (priority == other.priority ? 0 : 1);
    }

    public boolean satisfiesFilter(TransportFeaturesFilter filter) {
        return filter != null && priority <= filter.maxPriority;
    }

    /** Accepts the channels whose priority number is at most maxPriority. */
    public static class TransportFeaturesFilter {
        private final int maxPriority;

        public TransportFeaturesFilter(int maxPriority) {
            this.maxPriority = maxPriority;
        }
    }
}
