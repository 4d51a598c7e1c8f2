/*
 * Builds key and trust managers from the given stores with the JVM's default algorithms. Through a
 * WPSSLTransportParameters it reports which stores exist and whether client authentication is
 * wanted. All work happens in the constructor, and the getters return the stored results.
 */
package com.amazon.whisperlink.platform;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import com.amazon.whisperlink.transport.WPSSLTransportParameters;

/** Test helper: TLS material from a key store (this device's key) and a trust store (the peers it trusts). */
public class KeyStorePasswordProvider implements PasswordProvider {
    private final WPSSLTransportParameters params = new WPSSLTransportParameters();
    private final KeyManager[] keyManagers;
    private final TrustManager[] trustManagers;

    /** Either store may be null; clientAuth makes a TLS server ask its clients for their key. */
    public KeyStorePasswordProvider(KeyStore keyStore, char[] password, KeyStore trustStore, boolean clientAuth)
            throws GeneralSecurityException {
        if (keyStore != null) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The password unlocks the store's private key entries; a wrong one makes init throw,
            // and the constructor passes that exception on.
            keys.init(keyStore, password);
            keyManagers = keys.getKeyManagers();
        } else {
            // With no key store the managers stay null and isKeyStoreSet is false, so a caller can
            // tell the cases apart by the flag.
            keyManagers = null;
        }
        if (trustStore != null) {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trustStore);
            trustManagers = trust.getTrustManagers();
        } else {
            trustManagers = null;
        }
        params.isKeyStoreSet = keyStore != null;
        params.isTrustStoreSet = trustStore != null;
        params.clientAuth = clientAuth;
    }

    @Override
    public WPSSLTransportParameters getSSLParams() {
        // Returns the same parameter object on every call, so a change made by one caller is seen
        // by later ones.
        return params;
    }

    @Override
    public KeyManager[] getKeyManagers() {
        return keyManagers;
    }

    @Override
    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }
}
