package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;

/** Annotations that document how a class or field is shared between threads. */
public final class Concurrency {
    private Concurrency() {
    }

    @Documented
    public @interface ThreadSafe {
    }

    @Documented
    public @interface NotThreadSafe {
    }

    /** The field is read and written only while holding the lock named by value. */
    @Documented
    public @interface GuardedBy {
        String value();
    }
}
