/*
 * Compares and merges Device records. It matches P2P addresses that differ in one hex digit by one
 * bit, finds a device in a list by cdsId or by route hardware address, and reads the
 * requireTokenExchange capability. updateDeviceInfo copies differing top-level fields, then
 * extended info, then capability entries, combining each step into one changed flag. Routes are
 * merged separately by updateDeviceRoutes and updateRoute. The update methods change their first
 * argument in place and may store objects taken from the second without copying them.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;

import java.util.List;
import java.util.Map;

public class WPDeviceUtil {
    private static final String TAG = "WPDeviceUtil";

    /**
     * Capability key whose value requireTokenExchange reads from a device's extended-info
     * capabilities.
     */
    public static final String REQUIRE_TOKEN_EXCHANGE = "requireTokenExchange";

    /**
     * True only when both strings have equal length, differ at exactly one position, and the two
     * characters there, read as hex digits, differ by one bit. Example: "02:11" vs "06:11" differ
     * at 2 vs 6, XOR 4, so true; "02:11" vs "05:11" give XOR 7, three bits, so false.
     */
    public static boolean compareP2pDeviceAndIfaceAddress(String addr1, String addr2) {
        if (StringUtil.isEmpty(addr1) || StringUtil.isEmpty(addr2) || addr1.length() != addr2.length()) {
            return false;
        }
        int numOfCharDiff = 0;
        int charDiffIndex = 0;

        for (int i = 0; i < addr1.length(); i++) {
            if (addr1.charAt(i) != addr2.charAt(i)) {
                numOfCharDiff++;
                // A second mismatch settles the answer, so the scan stops early.
                if (numOfCharDiff > 1) {
                    return false;
                } else {
                    charDiffIndex = i;
                }
            }
        }

        // Identical strings reach here with zero differences and return false.
        if (numOfCharDiff == 1) {
            // Parsing with radix 16 throws NumberFormatException if the differing character is not
            // a hex digit; nothing here catches it.
            byte firstByte = Byte.parseByte(String.valueOf(addr1.charAt(charDiffIndex)), 16);
            byte secondByte = Byte.parseByte(String.valueOf(addr2.charAt(charDiffIndex)), 16);
            return diffByOneBit(firstByte, secondByte);
        }
        return false;
    }

    /**
     * Counts set bits in the XOR across all eight positions and returns true only for exactly one;
     * for example 0x2 and 0x6 XOR to 0x4.
     */
    public static boolean diffByOneBit(byte firstByte, byte secondByte) {
        if (firstByte == secondByte) {
            return false;
        }
        byte xor;
        xor = (byte) (firstByte ^ secondByte);
        byte mask = 0x1;
        int dBit = 0;
        for (int i = 0; i < 8; i++) {
            if ((mask & xor) != 0) {
                dBit++;
            }
            mask <<= 1;
        }
        if (dBit == 1) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the string comparison, so the MACs are compared character by character rather
     * than parsed.
     */
    public static boolean diffByOneBit(String mac1, String mac2) {
        return compareP2pDeviceAndIfaceAddress(mac1, mac2);
    }

    /**
     * Find a device in list that has the given CDS ID.
     *
     * @return a device that has the given CDS ID. Will return null if not found.
     */
    public static Device findDeviceByCdsId(List<Device> devices, String cdsId) {
        // devices must be non-null. An empty list or cdsId returns null without scanning;
        // otherwise the first device in list order whose cdsId matches, ignoring case, is
        // returned.
        if (StringUtil.isEmpty(cdsId) || devices.size() == 0) {
            return null;
        }
        for (Device d : devices) {
            String deviceCdsId = d.getCdsId();
            if (!StringUtil.isEmpty(deviceCdsId)
                    && cdsId.equalsIgnoreCase(deviceCdsId)) {
                Log.debug(TAG, "Found CdsId in list:" + WhisperLinkUtil.printDeviceUuid(d));
                return d;
            }
        }
        // Not Found
        return null;
    }

    /**
     * Find a device in list that has the given MAC address.
     *
     * @return a device that has the same MAC as the given one. Will return null if not found.
     */
    public static Device findDeviceByMacAddr(List<Device> devices, String macAddr) {
        if (StringUtil.isEmpty(macAddr) || devices.size() == 0) {
            return null;
        }
        // Returns the first device in list order with any route whose hardwareAddr equals macAddr,
        // ignoring case; a null hardwareAddr never matches.
        for (Device d : devices) {
            Map<String, Route> deviceRoutes = d.routes;
            if (deviceRoutes != null && !deviceRoutes.isEmpty()) {
                for (Route r : d.routes.values()) {
                    if (r != null && macAddr.equalsIgnoreCase(r.hardwareAddr)) {
                        return d;
                    }
                }
            }
        }
        // Not Found
        return null;
    }

    /**
     * Returns true if the requireTokenExchange capability is missing or empty, otherwise the
     * boolean value of that capability.
     */
    public static boolean requireTokenExchange(Device device) {
        // Unlike the other lookups, a null device is an error here, not a false result.
        if (device == null) {
            throw new IllegalArgumentException("Device object cannot be null.");
        }
        // A device with no exInfo, no capabilities or no entries map is treated as requiring token
        // exchange.
        if (device.isSetExInfo()
                && device.getExInfo().isSetCapabilities()
                && device.getExInfo().getCapabilities().getEntries() != null) {
            String requireTokenExchange =
                    device.getExInfo().getCapabilities().getEntries().get(REQUIRE_TOKEN_EXCHANGE);
            if (StringUtil.isEmpty(requireTokenExchange)) {
                Log.debug(
                        TAG,
                        "requireTokenExchange: empty value for require token exchange capabilities,"
                                + " returning true for :"
                                + WhisperLinkUtil.getFormattedDeviceUuid(device));
                return true;
            } else {
                Log.debug(
                        TAG,
                        "requireTokenExchange returning:"
                                + WhisperLinkUtil.getFormattedDeviceUuid(device)
                                + ":"
                                + requireTokenExchange);
                // Boolean.valueOf is true only for "true" in any letter case, so a value such as
                // "yes" or "1" gives false.
                return Boolean.valueOf(requireTokenExchange);
            }
        } else {
            Log.debug(
                    TAG,
                    "requireTokenExchange: no device capabilities, returning true for :"
                            + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return true;
        }
    }

    /**
     * Updates values of a device extended info capabilities with new values if they are different
     *
     * @return true if t is changed
     */
    private static boolean updateDeviceCapabilities(ExtendedInfo t, ExtendedInfo other) {
        // If t has no capabilities it takes other's dictionary object itself. If other has none, t
        // is left alone. Otherwise each key of other overwrites t's value when they differ, and
        // keys only in t are kept, so entries are never removed.
        boolean changed = false;
        Dictionary capabilitiesDictionary = t.getCapabilities();
        Dictionary otherCapabilitiesDictionary = other.getCapabilities();
        if (capabilitiesDictionary == null && otherCapabilitiesDictionary == null) {
            Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: both old/new dictionary are null");
        } else if (capabilitiesDictionary == null) {
            Log.debug(
                    TAG,
                    "updateDeviceExtendedInfoCapabilities: putting newDictionary to empty"
                            + " oldDictionary");
            t.setCapabilities(otherCapabilitiesDictionary);
            changed = true;
        } else if (otherCapabilitiesDictionary == null) {
            Log.debug(
                    TAG,
                    "updateDeviceExtendedInfoCapabilities: newDictionary is null, keeping"
                            + " oldDictionary");
            changed = false;
        } else {
            Map<String, String> existingEntries = capabilitiesDictionary.getEntries();
            Map<String, String> newEntries = otherCapabilitiesDictionary.getEntries();
            for (String key : otherCapabilitiesDictionary.getEntries().keySet()) {
                String newValue = newEntries.get(key);
                String existingValue = existingEntries == null ? null : existingEntries.get(key);

                if (!StringUtil.sameString(existingValue, newValue)) {
                    // Example: existing {a:1}, new {a:2, b:3} puts a and b and returns true,
                    // giving {a:2, b:3}.
                    capabilitiesDictionary.putToEntries(key, newValue);
                    Log.debug(
                            TAG,
                            "updateDeviceExtendedInfoCapabilities: updating Dictionary:"
                                    + key
                                    + ":"
                                    + newValue
                                    + " from old:"
                                    + existingValue);
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Same merge rule one level up. A missing exInfo on origDevice takes otherDevice's object, and
     * a missing one on otherDevice changes nothing. Otherwise six descriptive strings are copied
     * where they differ, and then the capabilities are merged.
     */
    private static boolean updateDeviceExtendedInfo(Device origDevice, Device otherDevice) {
        boolean changed = false;
        ExtendedInfo exInfo = origDevice.getExInfo();
        if (exInfo == null && otherDevice.getExInfo() == null) {
            Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: both old/new ExInfo are null");
        } else if (origDevice.getExInfo() == null) {
            origDevice.setExInfo(otherDevice.getExInfo());
            changed = true;
        } else if (otherDevice.getExInfo() == null) {
            changed = false;
        } else {
            exInfo = origDevice.getExInfo();
            ExtendedInfo otherExInfo = otherDevice.getExInfo();
            // When the values differ, the other device's value is copied whatever it is.
            if (!StringUtil.sameString(exInfo.getDeviceClassMajor(), otherExInfo.getDeviceClassMajor())) {
                exInfo.setDeviceClassMajor(otherExInfo.getDeviceClassMajor());
                Log.debug(TAG, "device class major different");
                changed = true;
            }

            if (!StringUtil.sameString(exInfo.getDeviceClassMinor(), otherExInfo.getDeviceClassMinor())) {
                exInfo.setDeviceClassMinor(otherExInfo.getDeviceClassMinor());
                Log.debug(TAG, "device class minor different");
                changed = true;
            }

            if (!StringUtil.sameString(exInfo.getManufacturer(), otherExInfo.getManufacturer())) {
                exInfo.setManufacturer(otherExInfo.getManufacturer());
                Log.debug(TAG, "device manufacturer different");
                changed = true;
            }

            if (!StringUtil.sameString(exInfo.getModel(), otherExInfo.getModel())) {
                exInfo.setModel(otherExInfo.getModel());
                Log.debug(TAG, "device model different");
                changed = true;
            }

            if (!StringUtil.sameString(exInfo.getOSMajor(), otherExInfo.getOSMajor())) {
                exInfo.setOSMajor(otherExInfo.getOSMajor());
                Log.debug(TAG, "device os major different");
                changed = true;
            }

            if (!StringUtil.sameString(exInfo.getOSMinor(), otherExInfo.getOSMinor())) {
                exInfo.setOSMinor(otherExInfo.getOSMinor());
                Log.debug(TAG, "device os minor different");
                changed = true;
            }

            // Combined with |=, so a capability change alone still reports the extended info as
            // changed.
            boolean capabilitiesChanged = updateDeviceCapabilities(exInfo, otherExInfo);
            changed |= capabilitiesChanged;
        }

        return changed;
    }

    /**
     * Updates the fields of <code>t</code> with the values of <code>other</code> where they differ.
     *
     * @return true if t is changed
     */
    public static boolean updateDeviceInfo(Device t, Device other) {
        // Null on either side reports no change and touches nothing.
        if (t == null || other == null) {
            return false;
        }
        boolean changed = false;
        if (!StringUtil.sameString(t.getFriendlyName(), other.getFriendlyName())) {
            t.setFriendlyName(other.getFriendlyName());
            Log.debug(TAG, "friendly name different");
            changed = true;
        }

        if (!StringUtil.sameString(t.getAccountHint(), other.getAccountHint())) {
            t.setAccountHint(other.getAccountHint());
            Log.debug(TAG, "account hint different");
            changed = true;
        }

        if (!StringUtil.sameString(t.getFamilyHint(), other.getFamilyHint())) {
            t.setFamilyHint(other.getFamilyHint());
            Log.debug(TAG, "family hint different");
            changed = true;
        }

        if (t.getDeviceType() != other.getDeviceType()) {
            t.setDeviceType(other.getDeviceType());
            Log.debug(TAG, "device type different");
            changed = true;
        }

        // Extended info is merged after the top-level fields, and |= keeps a change found in
        // either part.
        boolean extendedChanged = updateDeviceExtendedInfo(t, other);

        changed |= extendedChanged;

        return changed;
    }

    /**
     * @return Return true if route is updated
     */
    public static boolean updateDeviceRoutes(
            Device origDevice, Device otherDevice, String iface, boolean addUpdate) {
        // Four cases, by whether origDevice has a route for iface and whether addUpdate is set.
        // Absent with add stores a copy of otherDevice's route and returns true; absent with
        // remove returns false. Present with add merges via updateRoute and returns its result;
        // present with remove deletes the route and returns true.
        if ((origDevice.getRoutes() == null) || !origDevice.getRoutes().containsKey(iface)) {
            if (addUpdate) {
                // otherDevice.routes must be non-null here. If it has no route for iface,
                // origDevice is left untouched and false is returned.
                Route rOtherDevice = otherDevice.routes.get(iface);
                if (rOtherDevice == null) {
                    return false;
                }
                // deepCopy keeps later changes to either device's route from showing up in the
                // other.
                origDevice.putToRoutes(iface, rOtherDevice.deepCopy());
            } else {
                return false;
            }
        } else {
            if (addUpdate) {
                Route origRoutes = origDevice.routes.get(iface);
                Route otherRoutes = otherDevice.routes.get(iface);
                return updateRoute(origRoutes, otherRoutes);

            } else {
                origDevice.routes.remove(iface);
            }
        }
        return true;
    }

    /**
     * Utility method to update a Route Object with changed values from another Object
     *
     * @return true if origRoute is changed;
     */
    public static boolean updateRoute(Route origRoute, Route otherRoute) {
        // Only a non-null ipv4, ipv6 or hardwareAddr, or a non-empty uri, replaces the original,
        // so gaps in otherRoute never erase known values. The two ports are copied whenever they
        // differ. Example: other with null ipv4 and secure port 4001 against secure port 4000
        // keeps ipv4, sets 4001 and returns true.
        boolean changed = false;
        // Either route null means nothing to merge, so false is returned.
        if (otherRoute == null || origRoute == null) {
            Log.debug(TAG, "Routes are not complete.");
            return false;
        } else {

            if (otherRoute.ipv4 != null && !otherRoute.ipv4.equals(origRoute.ipv4)) {
                origRoute.ipv4 = otherRoute.ipv4;
                changed = true;
            }
            if (otherRoute.ipv6 != null && !otherRoute.ipv6.equals(origRoute.ipv6)) {
                origRoute.ipv6 = otherRoute.ipv6;
                changed = true;
            }
            if (otherRoute.hardwareAddr != null
                    && !otherRoute.hardwareAddr.equals(origRoute.hardwareAddr)) {
                origRoute.hardwareAddr = otherRoute.hardwareAddr;
                changed = true;
            }
            if (otherRoute.getUnsecurePort() != origRoute.getUnsecurePort()) {
                origRoute.setUnsecurePort(otherRoute.getUnsecurePort());
                changed = true;
            }
            if (otherRoute.getSecurePort() != origRoute.getSecurePort()) {
                origRoute.setSecurePort(otherRoute.getSecurePort());
                changed = true;
            }
            if (!StringUtil.isEmpty(otherRoute.getUri())
                    && !otherRoute.getUri().equals(origRoute.getUri())) {
                origRoute.setUri(otherRoute.getUri());
                changed = true;
            }
        }
        return changed;
    }
}
