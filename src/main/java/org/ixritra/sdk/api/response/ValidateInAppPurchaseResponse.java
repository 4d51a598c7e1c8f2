/*
 * The engine's verdict on a purchase token: a status code and an error text.
 */
package org.ixritra.sdk.api.response;

public class ValidateInAppPurchaseResponse {
    public int status;
    public String error;
}
