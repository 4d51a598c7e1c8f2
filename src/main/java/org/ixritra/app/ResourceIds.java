/*
 * String resource id toasted by PurchaseController after coins are added.
 */
package org.ixritra.app;

public final class ResourceIds {
    public static final int messageResId = R.string.add_coins_success;
}
