package com.amazon.whisperlink.services;

/** Something a server hosts that may also export data. */
public interface DataProvider {
    boolean isDataProvider();
}
