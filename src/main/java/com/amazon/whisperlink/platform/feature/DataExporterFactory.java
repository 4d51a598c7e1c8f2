package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.datatransfer.DataReaderFactory;

/** Builds the service that exports the data of a server's processors. */
public interface DataExporterFactory extends PlatformFeature {
    WPProcessor buildExporterService(WPProcessor[] processors, DataReaderFactory factory);
}
