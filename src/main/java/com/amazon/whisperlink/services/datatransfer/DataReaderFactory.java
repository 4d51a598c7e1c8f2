package com.amazon.whisperlink.services.datatransfer;

/** Supplied by an app to read the data its exported services offer; handed on untouched. */
public interface DataReaderFactory {
}
