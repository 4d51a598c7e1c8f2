package org.ixritra.sdk.controller.api.response;

/** The signed-in user's level as the engine knows it; 0 when nobody is signed in. */
public class AuthInfo {
    public int auth_level;
}
