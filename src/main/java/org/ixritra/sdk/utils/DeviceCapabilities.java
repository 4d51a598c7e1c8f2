/*
 * Answers feature questions about the device through the Context it wraps; get creates a fresh
 * wrapper each time and every check queries the system anew, so nothing is cached.
 */
package org.ixritra.sdk.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * What the device offers: TV or tablet, touch screen, navigation bar, picture-in-picture.
 */
public class DeviceCapabilities {
    private final Context context;

    private DeviceCapabilities(Context context) {
        this.context = context;
    }

    public static DeviceCapabilities get(Context context) {
        return new DeviceCapabilities(context);
    }

    public boolean isTv() {
        // A null service counts as not a TV.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public boolean isTablet() {
        // The masked size class is compared numerically, so large and xlarge screens both count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean hasTouchScreen() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public boolean hasNavigationBar() {
        // No permanent menu key and no hardware back key is taken to mean navigation is drawn on
        // screen.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public boolean supportsPictureInPicture() {
        // Both checks are needed: a device at API 26 or later may still lack the feature.
        return Build.VERSION.SDK_INT >= 26
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /** Playing on behind another activity (API 21-25 on a TV). */
    public boolean supportsVisibleBehind() {
        // The range stops below 26, where supportsPictureInPicture starts, so the two are never
        // true together.
        return Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26 && isTv();
    }
}
