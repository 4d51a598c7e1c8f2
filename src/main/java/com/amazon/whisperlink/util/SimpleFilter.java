package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DescriptionFilter;

/** Ready-made description filters. */
public final class SimpleFilter {
    private SimpleFilter() {
    }

    /** Services with this sid on any device; a null sid matches every service. */
    public static class ServiceIdFilter extends DescriptionFilter {
        public ServiceIdFilter(String sid) {
            super(sid, null);
        }
    }
}
