package com.amazon.whisperlink.transport;

/** TLS settings of the platform: protocol, cipher suites, and whether keys and client auth are used. */
public class WPSSLTransportParameters {
    public String protocol = "TLS";
    public String[] cipherSuites;
    public boolean isKeyStoreSet;
    public boolean isTrustStoreSet;
    public boolean clientAuth;

    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }
}
