package com.amazon.whisperlink.platform;

/** A host platform of the SDK, with the context it runs in (an Android Context, ...). */
public interface WPPlatform<C> {
}
