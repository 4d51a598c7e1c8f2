package com.amazon.whisperlink.services;

import java.util.List;

import org.apache.thrift.TException;

import com.amazon.whisperlink.service.Registrar;

/** A hosted service, registered with the registrar on the given channels. */
public interface WPService extends WPProcessor {
    void register(Registrar.Iface registrar, List<String> channels) throws TException;
}
