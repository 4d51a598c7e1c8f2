package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;

/** Marks a parameter, field or return value that is never null. */
@Documented
public @interface NotNull {
}
