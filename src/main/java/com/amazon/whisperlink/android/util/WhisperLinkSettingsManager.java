/*
 * Reads and writes WhisperLink settings through one content provider URI: boolean flags, and
 * device sets stored as comma-separated UUID strings, each under its own column name. Flags go
 * through queryBoolean and updateBoolean. Sets are read by queryDevices, which resolves each UUID
 * to a Device through the registrar, and they are changed by addDevice and removeDevice, which
 * share one read-modify-write in modifyDeviceSet. The guest-request methods move a device between
 * sets by removing it under one key and adding it under another, and each step is its own query
 * and update.
 */
package com.amazon.whisperlink.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.thrift.TException;

public class WhisperLinkSettingsManager {
    private static final String TAG = "WhisperLinkSettingsManager";
    private static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.amazon.whisperlink.settings";
    public static final String BASE_PATH = "wpsettings";
    // boolean:to specify whether the activity is public
    public static final String KEY_ACT_DISCOVERABLE = "activity_discoverable";

    // boolean:to grant requests for new guests
    public static final String KEY_AUTO_CONNECT_GUEST = "auto_connect_guest";

    // Devices that have become connected guests
    public static final String KEY_CONNECTED_GUESTS = "connected_guests";
    public static final String KEY_DEVICE_MIRRORING = "device_mirroring";
    public static final String KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS = "initiate_wifi_credential_requests";
    // Show the new guest requests info
    public static final String KEY_NEW_GUEST_REQUESTS = "new_guest_requests";
    // Granted wifi credential requests from "wifi_credential_requests"
    public static final String KEY_GRANT_WIFI_CREDENTIAL_REQUESTS = "grant_wifi_credential_requests";
    // Ignored guest requests
    public static final String KEY_IGNORE_GUEST_REQUESTS = "ignored_guest_requests";
    public static final String KEY_REVOKE_GUEST_REQUESTS = "revoke_guest_requests";
    // Show the wifi credential requests info
    public static final String KEY_WIFI_CREDENTIAL_REQUESTS = "wifi_credential_requests";
    public static final String KEY_GUEST_REQUEST_SETTINGS = "guest_request_settings";

    public static final String KEY_WIFI_CREDENTIAL_SHARING = "wifi_credential_sharing";
    /**
     * Every query and update in this class targets this URI and passes no selection, so the
     * provider decides which row a column name refers to.
     */
    public static final Uri SETTINGS_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BASE_PATH);
    /**
     * Used only to obtain the ContentResolver, so it must stay usable for as long as this manager
     * is.
     */
    private Context context;

    public WhisperLinkSettingsManager(Context context) {
        this.context = context;
    }

    private void addDevice(String key, Device device) {
        modifyDeviceSet(key, device, true);
    }

    /**
     * Joins the UUIDs without spaces, in the set's iteration order; for example, {"a","b"} becomes
     * "a,b", and an empty set becomes "".
     */
    private String convertToCommaSeparatedStrings(Set<String> deviceUuids) {
        StringBuilder strBuilder = new StringBuilder();
        for (String uuid : deviceUuids) {
            if (strBuilder.length() > 0) {
                strBuilder.append(",");
            }
            strBuilder.append(uuid);
        }
        return strBuilder.toString();
    }

    /**
     * A null string returns an empty set without contacting the registrar. One connection serves
     * every UUID. A lookup that throws is logged and skipped, so one bad UUID does not lose the
     * rest. A failure while opening the connection returns whatever was already collected, and the
     * finally block closes any opened connection on every path.
     */
    private Set<Device> getDevices(String deviceUuidsStr) {
        Set<Device> devices = new HashSet<Device>();
        if (deviceUuidsStr == null) {
            return devices;
        }
        StringTokenizer st = new StringTokenizer(deviceUuidsStr, ",");
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = connection.getClient();
            while (st.hasMoreElements()) {
                String uuid = st.nextToken();
                try {
                    Device device = registrar.getDevice(uuid);
                    if (device != null) {
                        devices.add(device);
                    }
                } catch (TException e) {
                    Log.debug(TAG, "Cannot obtain device from registrar with device uuid:" + uuid, e);
                }
            }
        } catch (TException e) {
            Log.error(TAG, "Error obtaining devices", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return devices;
    }

    /**
     * Splits on commas and drops whitespace around them; for example, "a , b" gives {"a","b"}. The
     * HashSet collapses duplicate UUIDs, and null or empty input gives an empty set.
     */
    private Set<String> getUuids(String deviceUuidsStr) {
        Set<String> deviceUuids = new HashSet<String>();
        if (!StringUtil.isEmpty(deviceUuidsStr)) {
            deviceUuids.addAll(Arrays.asList(deviceUuidsStr.split("\\s*,\\s*")));
        }
        return deviceUuids;
    }

    /**
     * Reads the stored list for one key, adds or removes this device's UUID, and writes the whole
     * list back. Adding a UUID that is already present, or removing one that is absent, leaves the
     * set unchanged, but the set is still written. A query that throws, including on an empty or
     * null cursor, is logged and treated as no stored list.
     */
    private void modifyDeviceSet(String key, Device device, boolean addDevice) {
        String deviceUuidStr = null;
        Cursor cursor = null;
        String[] projection = { key };
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, projection, null, null, null);
            cursor.moveToFirst();
            deviceUuidStr = cursor.getString(cursor.getColumnIndex(key));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query uuids=" + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Set<String> deviceUuids = getUuids(deviceUuidStr);
        // Modify the device uuid
        if (addDevice) {
            // The device must be non-null, since getUuid is called on it directly.
            deviceUuids.add(device.getUuid());
        } else {
            deviceUuids.remove(device.getUuid());
        }

        ContentValues values = new ContentValues();
        values.put(key, convertToCommaSeparatedStrings(deviceUuids));
        context.getContentResolver().update(SETTINGS_URI, values, null, null);
    }

    private boolean queryBoolean(String key) {
        String boolStr = null;
        Cursor cursor = null;
        String[] projection = { key };
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, projection, null, null, null);
            cursor.moveToFirst();
            boolStr = cursor.getString(cursor.getColumnIndex(key));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query boolean=" + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A missing value or a failed query reads as false. Boolean.valueOf maps "true" in any
        // letter case to true and every other string to false.
        return (boolStr != null) ? Boolean.valueOf(boolStr) : false;
    }

    /**
     * Uses the same single-column query as queryBoolean; a failure leaves the string null, so the
     * result is an empty set.
     */
    private Set<Device> queryDevices(String key) {
        String deviceUuidStr = null;
        Cursor cursor = null;
        String[] projection = { key };
        try {
            cursor = context.getContentResolver().query(SETTINGS_URI, projection, null, null, null);
            cursor.moveToFirst();
            deviceUuidStr = cursor.getString(cursor.getColumnIndex(key));
        } catch (Exception e) {
            Log.error(TAG, "Exception when query devices=" + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return getDevices(deviceUuidStr);
    }

    private void removeDevice(String key, Device device) {
        modifyDeviceSet(key, device, false);
    }

    private void updateBoolean(String key, boolean flag) {
        ContentValues values = new ContentValues();
        // Written as a Boolean, while queryBoolean reads it back with getString and
        // Boolean.valueOf.
        values.put(key, flag);
        context.getContentResolver().update(SETTINGS_URI, values, null, null);
    }

    /**
     * Moves the device from new requests to connected guests as two separate read-modify-write
     * steps, not as one combined update.
     */
    public void acceptNewGuestRequest(Device device) {
        removeNewGuestRequest(device);
        addDevice(KEY_CONNECTED_GUESTS, device);
    }

    /**
     * Clears the device from the connected, ignored and revoked sets before listing it as a new
     * request, so a device that asks again starts over as a new request.
     */
    public void addNewGuestRequest(Device device) {
        removeConnectedGuest(device);
        removeDevice(KEY_IGNORE_GUEST_REQUESTS, device);
        removeDevice(KEY_REVOKE_GUEST_REQUESTS, device);
        addDevice(KEY_NEW_GUEST_REQUESTS, device);
    }

    public void addWifiCredentialRequest(Device device) {
        addDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public Set<Device> getConnectedGuests() {
        return queryDevices(KEY_CONNECTED_GUESTS);
    }

    public Set<Device> getGrantWifiCredentialRequests() {
        return queryDevices(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS);
    }

    public Set<Device> getIgnoredGuestRequest() {
        return queryDevices(KEY_IGNORE_GUEST_REQUESTS);
    }

    public Set<Device> getInitiateWifiCredentialRequests() {
        return new HashSet<Device>();
    }

    public Set<Device> getNewGuestRequests() {
        return queryDevices(KEY_NEW_GUEST_REQUESTS);
    }

    public Set<Device> getRevokeGuestRequests() {
        return queryDevices(KEY_REVOKE_GUEST_REQUESTS);
    }

    public Set<Device> getWifiCredentialRequests() {
        return queryDevices(KEY_WIFI_CREDENTIAL_REQUESTS);
    }

    /**
     * Moves the device from pending Wi-Fi credential requests to granted ones, again as two
     * separate provider updates.
     */
    public void grantWifiCredentialRequest(Device device) {
        removeWifiCredentialRequest(device);
        addDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    /**
     * The ignored entry lasts only until addNewGuestRequest removes it, if the device asks again.
     */
    public void ignoreNewGuestRequest(Device device) {
        removeNewGuestRequest(device);
        addDevice(KEY_IGNORE_GUEST_REQUESTS, device);
    }

    public boolean isActivityPublic() {
        return queryBoolean(KEY_ACT_DISCOVERABLE);

    }

    public boolean isAutoConnectGuest() {
        return queryBoolean(KEY_AUTO_CONNECT_GUEST);
    }

    public void removeConnectedGuest(Device device) {
        removeDevice(KEY_CONNECTED_GUESTS, device);
    }

    public void removeGrantWifiCredentialRequest(Device device) {
        removeDevice(KEY_GRANT_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeInitiateWifiCredentialRequest(Device device) {
        removeDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void removeNewGuestRequest(Device device) {
        removeDevice(KEY_NEW_GUEST_REQUESTS, device);
    }

    public void removeWifiCredentialRequest(Device device) {
        removeDevice(KEY_WIFI_CREDENTIAL_REQUESTS, device);
    }

    public void requestInitiateWifiCredentialRequest(Device device) {
        addDevice(KEY_INITIATE_WIFI_CREDENTIAL_REQUESTS, device);
    }

    /**
     * Takes the device out of connected guests and records it as revoked; a later
     * addNewGuestRequest clears that record.
     */
    public void revokeConnectedGuests(Device device) {
        removeConnectedGuest(device);
        addDevice(KEY_REVOKE_GUEST_REQUESTS, device);
    }

    public void setActivityPublic(boolean publicFlag) {
        updateBoolean(KEY_ACT_DISCOVERABLE, publicFlag);
    }

    public void setAutoConnectGuest(boolean autoFlag) {
        updateBoolean(KEY_AUTO_CONNECT_GUEST, autoFlag);
    }

}
