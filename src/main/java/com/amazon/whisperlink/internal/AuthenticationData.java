package com.amazon.whisperlink.internal;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.util.EncryptionUtil;

/**
 * The authorization records of the devices this one trusts: a shared secret and the level granted
 * (0, guest 100, family 1000, account 1337). A token proves the secret: its hashedSecret is the
 * hash of the secret and its nonce.
 */
public class AuthenticationData {
    private final NonceManager nonceManager;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, Integer> levels = new HashMap<String, Integer>();
    private long nonce = random.nextInt(Integer.MAX_VALUE);

    public AuthenticationData(NonceManager nonceManager) {
        this.nonceManager = nonceManager;
    }

    /** Records that uuid is trusted at level with the shared secret. */
    public synchronized void authorize(String uuid, String secret, int level) {
        secrets.put(uuid, secret);
        levels.put(uuid, level);
    }

    /** A new secret for uuid, kept at level; the other device must learn it to make tokens. */
    public synchronized String createSecret(String uuid, int level) {
        String secret = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        authorize(uuid, secret, level);
        return secret;
    }

    public synchronized int getLevel(String uuid) {
        Integer level = levels.get(uuid);
        return level == null ? 0 : level;
    }

    public synchronized Map<String, Integer> getCurrentAuths() {
        return new HashMap<String, Integer>(levels);
    }

    /** A token for connecting to uuid, or null when there is no record for it. */
    public synchronized AuthToken createToken(String uuid) {
        String secret = secrets.get(uuid);
        if (secret == null) {
            return null;
        }
        nonce++;
        return new AuthToken(hash(secret, nonce), nonce);
    }

    /** Checks a token that uuid presented. */
    public synchronized AuthResult checkToken(AuthToken token, String uuid) {
        String secret = secrets.get(uuid);
        if (secret == null || token == null) {
            return new AuthResult(AuthResultCode.NO_AUTHORIZATION_RECORD, 0);
        }
        if (!hash(secret, token.nonce).equals(token.hashedSecret)) {
            return new AuthResult(AuthResultCode.INVALID_AUTHORIZATION_RECORD, 0);
        }
        if (!nonceManager.acceptNonce(uuid, token.nonce)) {
            return new AuthResult(AuthResultCode.INVALID_NONCE, 0);
        }
        return new AuthResult(AuthResultCode.SUCCESS, getLevel(uuid));
    }

    public synchronized boolean revoke(String uuid) {
        nonceManager.forget(uuid);
        levels.remove(uuid);
        return secrets.remove(uuid) != null;
    }

    private static String hash(String secret, long nonce) {
        return EncryptionUtil.oneWayHash(secret + ":" + nonce);
    }
}
