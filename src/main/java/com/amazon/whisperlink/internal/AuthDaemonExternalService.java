/*
 * Serves the auth daemon interface to other devices at access level ALL. checkToken is the only
 * call it answers, and it passes that call to the shared AuthenticationData. Every other call
 * throws a TException. As a DefaultSystemService it registers as a system service and is allowed
 * on every internal channel.
 */
package com.amazon.whisperlink.internal;

import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

/**
 * The authorization daemon other devices reach ("amzn.auth.ex"): a remote device checks a token
 * against the records here before it connects. Making tokens and listing or revoking records stay
 * with the local daemon.
 */
public class AuthDaemonExternalService extends DefaultSystemService implements AuthDaemonInternal.Iface {
    private static final String SID = "amzn.auth.ex";
    private final AuthenticationData authData;

    public AuthDaemonExternalService(AuthenticationData authData) {
        this.authData = authData;
    }

    @Override
    public Description getSystemServiceDescription() {
        Description description = new Description();
        description.setSid(SID);
        description.setAccessLevel(AccessLevel.ALL.getValue());
        return description;
    }

    @Override
    public TProcessor createProcessor() {
        return new AuthDaemonInternal.Processor<AuthDaemonExternalService>(this);
    }

    @Override
    public AuthResult checkToken(AuthToken token, String sid, String uuid, short version) {
        // sid and version are ignored. There is no local-device shortcut and no check against the
        // service's access level, so the result is only what the token records give. For example,
        // a null token or an unknown uuid yields NO_AUTHORIZATION_RECORD at level 0.
        return authData.checkToken(token, uuid);
    }

    @Override
    public Map<String, Integer> getCurrentAuths() throws TException {
        // Remote callers may not list the levels of the devices this one trusts.
        throw new TException("Not available to other devices");
    }

    /**
     * Making tokens is refused as well, so a remote device cannot obtain tokens built from this
     * device's secrets.
     */
    @Override
    public AuthToken getToken(Description service, Device device, boolean forceNew) throws TException {
        throw new TException("Not available to other devices");
    }

    @Override
    public AuthToken getTokenForInternalRoute(Description service) throws TException {
        throw new TException("Not available to other devices");
    }

    /**
     * Revoking is refused too, so records can be dropped only through the local daemon.
     */
    @Override
    public boolean revokeToken(String uuid) throws TException {
        throw new TException("Not available to other devices");
    }
}
