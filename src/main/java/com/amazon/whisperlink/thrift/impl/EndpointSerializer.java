package com.amazon.whisperlink.thrift.impl;

/** Chosen by a ConnectionV2's creator to describe its endpoint; the connection only keeps it. */
public interface EndpointSerializer {
}
