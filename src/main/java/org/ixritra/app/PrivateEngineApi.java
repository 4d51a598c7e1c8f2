/*
 * Adds two server calls to the engine debug handler. Each is posted to /server/api with
 * api_version 2, a method code and the base class's accessToken. addCoins sends a timestamped
 * payload with a random nonce, signed with a secret that CryptoUtils.crypt produces from the
 * class's key, IV and keyBytes. validatePurchase sends the application id, SKU and purchase token
 * unsigned. Results reach the caller through the callback passed to sendRequest.
 */
package org.ixritra.app;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.ixritra.engine.service.v0.IIxriTraEngine;
import org.ixritra.privatesdk.controller.api.response.AddCoinsPayload;
import org.ixritra.privatesdk.controller.api.response.AddCoinsResponse;
import org.ixritra.privatesdk.controller.api.response.ValidateInAppPurchaseResponse;
import org.ixritra.privatesdk.utils.CryptoUtils;
import org.ixritra.sdk.IxriTra;
import org.ixritra.sdk.controller.api.response.EngineApiResponse;
import org.ixritra.sdk.utils.AppLogger;
import org.ixritra.sdk.utils.NetworkTypes;

public class PrivateEngineApi extends org.ixritra.engine.api.DebugHandler {
    private final byte[] keyBytes = new byte[32];

    public PrivateEngineApi(IIxriTraEngine service) {
        super(service);
    }

    /**
     * The amount is in dollars here, because PurchaseController divides cents by 100 before
     * calling. If encoding or crypto fails, no request is sent and the error message goes to
     * callback.onError.
     */
    public void addCoins(String source, double amount, org.ixritra.sdk.interfaces.Callback<AddCoinsResponse> callback) {
        Map<String, String> params = new HashMap<>();

        // One SecureRandom supplies both the payload nonce and a second random number, which is
        // hashed into parameter b.
        Random rand = new SecureRandom();
        AddCoinsPayload payload = new AddCoinsPayload();
        payload.source = source;
        payload.amount = amount;
        payload.timestamp = System.currentTimeMillis();
        payload.nonce = rand.nextInt();

        try {
            String secret = new String(CryptoUtils.crypt(false, getCipherKey(), getCipherIv(), keyBytes));
            String payloadStr = payload.getPayload();
            String randomStr = NetworkTypes.hash(String.valueOf(rand.nextInt()));
            String signatureStr = payload.getSignature(payloadStr, secret);

            params.put("api_version", "2");
            params.put("method", "_b");
            params.put("a", payloadStr);
            params.put("b", randomStr);
            params.put("c", signatureStr);
            params.put("atoken", accessToken);

            sendRequest("/server/api", params, callback, new com.google.gson.r.a<EngineApiResponse<AddCoinsResponse>>() {});
        }
        catch(UnsupportedEncodingException|GeneralSecurityException e) {
            AppLogger.error("AS/PrivateEngineApi", "error", e);
            callback.onError(e.getMessage());
        }
    }

    /**
     * Unlike addCoins, nothing is signed; the values are sent as plain parameters a, b and c.
     */
    public void validatePurchase(String productSku, String purchaseToken, org.ixritra.sdk.interfaces.Callback<ValidateInAppPurchaseResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("api_version", "2");
        params.put("method", "_c");
        params.put("atoken", accessToken);
        params.put("a", IxriTra.getApplicationId());
        params.put("b", productSku);
        params.put("c", purchaseToken);

        sendRequest("/server/api", params, callback, new com.google.gson.r.a<EngineApiResponse<ValidateInAppPurchaseResponse>>() {});
    }

    public static byte[] getCipherIv() {
        return new byte[16];
    }

    public static byte[] getCipherKey() {
        return new byte[32];
    }
}
