package com.amazon.whisperlink.platform;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import com.amazon.whisperlink.transport.WPSSLTransportParameters;

/** The platform's TLS material: its key and trust managers and its TLS settings. */
public interface PasswordProvider {
    WPSSLTransportParameters getSSLParams();

    KeyManager[] getKeyManagers();

    TrustManager[] getTrustManagers();
}
