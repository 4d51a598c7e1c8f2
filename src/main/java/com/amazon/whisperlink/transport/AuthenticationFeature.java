package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.AuthResult;

/** A transport that authenticates the peer itself, without the auth daemon. */
public interface AuthenticationFeature {
    boolean isAuthenticationSupported();

    AuthResult getAuthenticationLevel(String uuid, String sid, short version);
}
