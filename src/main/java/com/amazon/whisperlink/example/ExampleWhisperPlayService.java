package com.amazon.whisperlink.example;

import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.android.DefaultAndroidWhisperPlayService;

/** Example app part: an Android service that binds the SDK and hosts the LauncherService. */
public class ExampleWhisperPlayService extends DefaultAndroidWhisperPlayService {
    private final WPProcessor[] processors = {new LauncherService()};

    @Override
    protected WPProcessor[] getProcessors() {
        return processors;
    }
}
