package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;

/** Marks a parameter, field or return value that may be null. */
@Documented
public @interface Nullable {
}
