/*
 * Answers auth daemon calls on this device from the shared AuthenticationData. checkToken grades
 * an incoming caller, and the token calls produce AuthTokens for outgoing connections. A
 * successful check is then tested against the target service's access level, as found in the
 * platform registrar, and becomes NOT_AUTHORIZED when the level falls short.
 * getTokenForInternalRoute creates an owner-level secret for the local device on first use, and
 * later calls reuse it.
 */
package com.amazon.whisperlink.internal;

import java.util.Map;

import org.apache.thrift.TProcessor;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The local authorization daemon ("amzn.auth.in"): it checks the tokens of incoming connections
 * and makes the tokens of outgoing ones, from the records in AuthenticationData.
 */
public class AuthDaemonInternalService extends DefaultSystemService implements AuthDaemonInternal.Iface {
    /**
     * Same value as the account level in AuthenticationData's levels; it is granted to the local
     * device.
     */
    private static final int OWNER_LEVEL = 1337;
    private final AuthenticationData authData;

    public AuthDaemonInternalService(AuthenticationData authData) {
        this.authData = authData;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WhisperLinkUtil.getAuthDaemonInternalDescription();
    }

    @Override
    public TProcessor createProcessor() {
        return new AuthDaemonInternal.Processor<AuthDaemonInternalService>(this);
    }

    /**
     * The local device is its own owner. A caller without token gets level 0, as a stranger
     * does; either way the level must reach the service's lowest level.
     */
    @Override
    public AuthResult checkToken(AuthToken token, String sid, String uuid, short version) {
        AuthResult result;
        if (WhisperLinkUtil.isLocalDevice(uuid)) {
            result = new AuthResult(AuthResultCode.SUCCESS, OWNER_LEVEL);
        } else if (token == null) {
            // Without a token the caller is let through at level 0, so it passes only if the
            // service accepts that level.
            result = new AuthResult(AuthResultCode.SUCCESS, 0);
        } else {
            // A failed record check keeps its code at level 0 and skips the access-level test
            // below.
            result = authData.checkToken(token, uuid);
        }
        if (result.result == AuthResultCode.SUCCESS) {
            // A sid the registrar does not know gives null, and the success then stands unchecked.
            Description service = PlatformCoreManager.getPlatformManager().getRegistrar().getServiceDescription(sid);
            if (service != null && !WhisperLinkUtil.isServiceWithinAccessLevel(service, result.currentHighLevel)) {
                // The refusal carries the level the caller reached.
                return new AuthResult(AuthResultCode.NOT_AUTHORIZED, result.currentHighLevel);
            }
        }
        return result;
    }

    @Override
    public Map<String, Integer> getCurrentAuths() {
        return authData.getCurrentAuths();
    }

    @Override
    public AuthToken getToken(Description service, Device device, boolean forceNew) {
        // forceNew is ignored. Each call makes a new token with the next nonce, and returns null
        // for a null device or for a uuid without a record.
        return device == null ? null : authData.createToken(device.getUuid());
    }

    @Override
    public AuthToken getTokenForInternalRoute(Description service) {
        String local = WhisperLinkUtil.getLocalDeviceUUID();
        AuthToken token = authData.createToken(local);
        // No record for the local device yet: one secret at OWNER_LEVEL is made, and the second
        // createToken then succeeds.
        if (token == null) {
            authData.createSecret(local, OWNER_LEVEL);
            token = authData.createToken(local);
        }
        return token;
    }

    @Override
    public boolean revokeToken(String uuid) {
        // Also drops the nonces kept for uuid; returns true only if a secret was held for it.
        return authData.revoke(uuid);
    }
}
