/*
 * Holds one device record (a name, an identifier, an int type, optional extended info, a map of
 * named routes and three more optional strings) and turns it into and out of a Thrift protocol
 * stream. read walks tagged fields until a stop marker and skips any id or type it does not
 * expect; write emits the present fields in ascending id order and ends with a stop. Presence of
 * each reference field is tracked by null, while the int deviceType keeps its own flag in a
 * one-slot boolean array that the constructors, setters, read and clear keep in step. equals,
 * hashCode, compareTo and toString visit the fields in the same order, and deepCopy goes through
 * the copy constructor.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Fields are public and can be changed directly, so code that assigns deviceType without
 * setDeviceType leaves its presence flag unchanged.
 */
public class Device implements TSerializable, Serializable {
    /**
     * Index of the deviceType flag inside __isset_vector; it is the only slot, which is why the
     * array has length one.
     */
    private static final int __DEVICETYPE_ISSET_ID = 0;
    /**
     * Each descriptor pairs a field name with its Thrift type code and its numeric field id; the
     * ids, not the names, are what peers match on the wire, so changing an id or type breaks
     * exchange with existing readers and writers.
     */
    private static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", (byte) 11, (short) 6);
    private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", (byte) 11, (short) 8);
    private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", (byte) 8, (short) 3);
    private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", (byte) 12, (short) 4);
    private static final TField FAMILY_HINT_FIELD_DESC = new TField("familyHint", (byte) 11, (short) 7);
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte) 11, (short) 1);
    private static final TField ROUTES_FIELD_DESC = new TField("routes", (byte) 13, (short) 5);
    private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 2);
    /**
     * Presence flags for primitive fields, which cannot be null; slot 0 records whether deviceType
     * holds a meaningful value.
     */
    private boolean[] __isset_vector;
    public String accountHint;
    public String cdsId;
    /**
     * Defaults to 0 when never set, which is indistinguishable by value from an explicit 0, hence
     * the separate presence flag.
     */
    public int deviceType;
    public ExtendedInfo exInfo;
    public String familyHint;
    public String friendlyName;
    /**
     * Keyed by string; each value is read and written as a nested Route struct.
     */
    public Map<String, Route> routes;
    public String uuid;

    /**
     * Allocates the flag array before anything else, since isSetDeviceType and setDeviceTypeIsSet
     * index it directly.
     */
    public Device() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Calls the no-arg constructor first so the flag array exists before setDeviceTypeIsSet marks
     * deviceType as present.
     */
    public Device(String friendlyName, String uuid, int deviceType) {
        this();
        this.friendlyName = friendlyName;
        this.uuid = uuid;
        this.deviceType = deviceType;
        setDeviceTypeIsSet(true);
    }

    /**
     * Strings are shared because they are immutable, while exInfo and every Route in routes get
     * fresh copies, so mutating the copy's nested structs leaves the source untouched.
     */
    public Device(Device other) {
        this.__isset_vector = new boolean[1];
        // Copies the presence flags, so a source whose deviceType was never set yields a copy that
        // also reports it unset.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.friendlyName != null) {
            this.friendlyName = other.friendlyName;
        }
        if (other.uuid != null) {
            this.uuid = other.uuid;
        }
        this.deviceType = other.deviceType;
        if (other.exInfo != null) {
            this.exInfo = new ExtendedInfo(other.exInfo);
        }
        if (other.routes != null) {
            // Builds a new map rather than reusing the source's, so adding or removing routes on
            // one object does not affect the other.
            Map<String, Route> __this__routes = new HashMap<>();
            for (Map.Entry<String, Route> other_element : other.routes.entrySet()) {
                __this__routes.put(other_element.getKey(), new Route(other_element.getValue()));
            }
            this.routes = __this__routes;
        }
        if (other.accountHint != null) {
            this.accountHint = other.accountHint;
        }
        if (other.familyHint != null) {
            this.familyHint = other.familyHint;
        }
        if (other.cdsId != null) {
            this.cdsId = other.cdsId;
        }
    }

    /**
     * Returns the object to the state of a freshly built one: every reference field null and
     * deviceType 0 with its flag cleared.
     */
    public void clear() {
        this.friendlyName = null;
        this.uuid = null;
        setDeviceTypeIsSet(false);
        this.deviceType = 0;
        this.exInfo = null;
        this.routes = null;
        this.accountHint = null;
        this.familyHint = null;
        this.cdsId = null;
    }

    /**
     * Orders field by field in declaration order, returning at the first difference; for each
     * field an unset value sorts before a set one, and only when both are set are the values
     * themselves compared. For example, if this has friendlyName "a" and the other has none, the
     * presence comparison of true against false gives a positive result and no later field is
     * looked at. obj must not be null, since its class is read at once.
     */
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            Device typedOther = (Device) obj;
            int lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetFriendlyName(), typedOther.isSetFriendlyName());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetFriendlyName()) {
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.friendlyName, typedOther.friendlyName);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetUuid(), typedOther.isSetUuid());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetUuid()) {
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.uuid, typedOther.uuid);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetDeviceType(), typedOther.isSetDeviceType());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetDeviceType()) {
                // Reached only when both sides flag deviceType as set, so two objects that differ
                // only in deviceType values while both flags are cleared compare equal here.
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.deviceType, typedOther.deviceType);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetExInfo(), typedOther.isSetExInfo());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetExInfo()) {
                // Delegates to ExtendedInfo's own ordering; both sides are non-null here because
                // presence was already checked equal and true.
                lastComparison = this.exInfo.compareTo(typedOther.exInfo);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetRoutes(), typedOther.isSetRoutes());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetRoutes()) {
                // The Thrift helper compares maps by size first and then by their entries, so
                // route maps of different sizes never reach entry comparison.
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.routes, typedOther.routes);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetAccountHint(), typedOther.isSetAccountHint());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetAccountHint()) {
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.accountHint, typedOther.accountHint);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetFamilyHint(), typedOther.isSetFamilyHint());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetFamilyHint()) {
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.familyHint, typedOther.familyHint);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetCdsId(), typedOther.isSetCdsId());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCdsId()) {
                lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.cdsId, typedOther.cdsId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Objects of different classes, including subclasses, are ordered by fully qualified class
        // name instead of by field content.
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    /**
     * Same as the copy constructor: nested exInfo and Route values are duplicated, strings are
     * shared.
     */
    public Device deepCopy() {
        return new Device(this);
    }

    /**
     * For each reference field, both absent counts as a match, exactly one absent is a mismatch,
     * and both present defers to the field's own equals.
     */
    public boolean equals(Device that) {
        if (that == null) {
            return false;
        }
        boolean this_present_friendlyName;
        boolean that_present_friendlyName;
        if (this.friendlyName != null) {
            this_present_friendlyName = true;
        } else {
            this_present_friendlyName = false;
        }
        if (that.friendlyName != null) {
            that_present_friendlyName = true;
        } else {
            that_present_friendlyName = false;
        }
        if (this_present_friendlyName || that_present_friendlyName) {
            if (!this_present_friendlyName || !that_present_friendlyName) {
                return false;
            }
            if (!this.friendlyName.equals(that.friendlyName)) {
                return false;
            }
        }
        boolean this_present_uuid;
        boolean that_present_uuid;
        if (this.uuid != null) {
            this_present_uuid = true;
        } else {
            this_present_uuid = false;
        }
        if (that.uuid != null) {
            that_present_uuid = true;
        } else {
            that_present_uuid = false;
        }
        if (this_present_uuid || that_present_uuid) {
            if (!this_present_uuid || !that_present_uuid) {
                return false;
            }
            if (!this.uuid.equals(that.uuid)) {
                return false;
            }
        }
        // deviceType is compared by value alone, with no look at its presence flag, unlike
        // compareTo which checks the flag first.
        if (this.deviceType != that.deviceType) {
            return false;
        }
        boolean this_present_exInfo;
        boolean that_present_exInfo;
        if (this.exInfo != null) {
            this_present_exInfo = true;
        } else {
            this_present_exInfo = false;
        }
        if (that.exInfo != null) {
            that_present_exInfo = true;
        } else {
            that_present_exInfo = false;
        }
        if (this_present_exInfo || that_present_exInfo) {
            if (!this_present_exInfo || !that_present_exInfo) {
                return false;
            }
            if (!this.exInfo.equals(that.exInfo)) {
                return false;
            }
        }
        boolean this_present_routes;
        boolean that_present_routes;
        if (this.routes != null) {
            this_present_routes = true;
        } else {
            this_present_routes = false;
        }
        if (that.routes != null) {
            that_present_routes = true;
        } else {
            that_present_routes = false;
        }
        if (this_present_routes || that_present_routes) {
            if (!this_present_routes || !that_present_routes) {
                return false;
            }
            // Map equality relies on Route.equals for each value, so two maps with the same keys
            // but differently populated routes are unequal.
            if (!this.routes.equals(that.routes)) {
                return false;
            }
        }
        boolean this_present_accountHint;
        boolean that_present_accountHint;
        if (this.accountHint != null) {
            this_present_accountHint = true;
        } else {
            this_present_accountHint = false;
        }
        if (that.accountHint != null) {
            that_present_accountHint = true;
        } else {
            that_present_accountHint = false;
        }
        if (this_present_accountHint || that_present_accountHint) {
            if (!this_present_accountHint || !that_present_accountHint) {
                return false;
            }
            if (!this.accountHint.equals(that.accountHint)) {
                return false;
            }
        }
        boolean this_present_familyHint;
        boolean that_present_familyHint;
        if (this.familyHint != null) {
            this_present_familyHint = true;
        } else {
            this_present_familyHint = false;
        }
        if (that.familyHint != null) {
            that_present_familyHint = true;
        } else {
            that_present_familyHint = false;
        }
        if (this_present_familyHint || that_present_familyHint) {
            if (!this_present_familyHint || !that_present_familyHint) {
                return false;
            }
            if (!this.familyHint.equals(that.familyHint)) {
                return false;
            }
        }
        boolean this_present_cdsId;
        boolean that_present_cdsId;
        if (this.cdsId != null) {
            this_present_cdsId = true;
        } else {
            this_present_cdsId = false;
        }
        if (that.cdsId != null) {
            that_present_cdsId = true;
        } else {
            that_present_cdsId = false;
        }
        if (this_present_cdsId || that_present_cdsId) {
            if (!this_present_cdsId || !that_present_cdsId) {
                return false;
            }
            if (!this.cdsId.equals(that.cdsId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any non-Device argument, including null, yields false; Device arguments go to the typed
     * overload above.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof Device) {
            return equals((Device) that);
        }
        return false;
    }

    public String getAccountHint() {
        return this.accountHint;
    }

    public String getCdsId() {
        return this.cdsId;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public ExtendedInfo getExInfo() {
        return this.exInfo;
    }

    public String getFamilyHint() {
        return this.familyHint;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public Map<String, Route> getRoutes() {
        return this.routes;
    }

    /**
     * Treats an absent map as empty, so callers can ask for the size without checking for null
     * first.
     */
    public int getRoutesSize() {
        return this.routes == null ? 0 : this.routes.size();
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Mirrors equals: each reference field contributes a presence bit and, only when present, its
     * value, so objects equal under equals hash the same.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_friendlyName = this.friendlyName != null;
        builder.append(present_friendlyName);
        if (present_friendlyName) {
            builder.append(this.friendlyName);
        }
        boolean present_uuid = this.uuid != null;
        builder.append(present_uuid);
        if (present_uuid) {
            builder.append(this.uuid);
        }
        // A constant true stands in for deviceType's presence, matching equals, which also ignores
        // the flag; only the value itself varies the hash.
        builder.append(true);
        builder.append(this.deviceType);
        boolean present_exInfo = this.exInfo != null;
        builder.append(present_exInfo);
        if (present_exInfo) {
            builder.append(this.exInfo);
        }
        boolean present_routes = this.routes != null;
        builder.append(present_routes);
        if (present_routes) {
            builder.append(this.routes);
        }
        boolean present_accountHint = this.accountHint != null;
        builder.append(present_accountHint);
        if (present_accountHint) {
            builder.append(this.accountHint);
        }
        boolean present_familyHint = this.familyHint != null;
        builder.append(present_familyHint);
        if (present_familyHint) {
            builder.append(this.familyHint);
        }
        boolean present_cdsId = this.cdsId != null;
        builder.append(present_cdsId);
        if (present_cdsId) {
            builder.append(this.cdsId);
        }
        return builder.toHashCode();
    }

    public boolean isSetAccountHint() {
        return this.accountHint != null;
    }

    public boolean isSetCdsId() {
        return this.cdsId != null;
    }

    /**
     * Reads the flag slot rather than the value, since 0 may be either unset or a real type.
     */
    public boolean isSetDeviceType() {
        return this.__isset_vector[0];
    }

    public boolean isSetExInfo() {
        return this.exInfo != null;
    }

    public boolean isSetFamilyHint() {
        return this.familyHint != null;
    }

    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    public boolean isSetRoutes() {
        return this.routes != null;
    }

    public boolean isSetUuid() {
        return this.uuid != null;
    }

    /**
     * Creates the map lazily on first insert; a repeated key replaces the earlier Route, as with
     * any Map.put.
     */
    public void putToRoutes(String key, Route val) {
        if (this.routes == null) {
            this.routes = new HashMap<>();
        }
        this.routes.put(key, val);
    }

    /**
     * Reads field headers in a loop; each known id is decoded only if its wire type matches, and
     * otherwise the payload is skipped so a peer with a different schema does not derail parsing.
     * Fields never seen keep their prior values, so reading into a used object can leave stale
     * data unless clear is called first.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            // Type code 0 is the Thrift stop marker that ends a struct; it is the loop's only
            // normal exit.
            if (schemeField.type == (byte) 0) {
                iprot.readStructEnd();
                // Runs after the struct end is consumed; validate performs no checks, so missing
                // fields are not rejected.
                validate();
                return;
            }
            TMap _map15;
            // Dispatches on the numeric field id, which must match the ids in the descriptors
            // above for round trips to work.
            switch (schemeField.id) {
                case (short) 1:
                    // A field whose id is known but whose wire type differs is skipped, not
                    // decoded, so the target field keeps its earlier value.
                    if (schemeField.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.friendlyName = iprot.readString();
                        break;
                    }
                case (short) 2:
                    if (schemeField.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.uuid = iprot.readString();
                        break;
                    }
                case (short) 3:
                    if (schemeField.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.deviceType = iprot.readI32();
                        // Sets the presence flag only when an int was actually decoded, keeping
                        // isSetDeviceType true exactly when a value arrived from the stream.
                        setDeviceTypeIsSet(true);
                        break;
                    }
                case (short) 4:
                    if (schemeField.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        // Allocates a fresh nested struct so data from any earlier read is
                        // discarded before ExtendedInfo parses its own fields.
                        this.exInfo = new ExtendedInfo();
                        this.exInfo.read(iprot);
                        break;
                    }
                case (short) 5:
                    if (schemeField.type != (byte) 13) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        // The map header gives the entry count used as the loop bound; key and
                        // value type codes in the header are not checked.
                        _map15 = iprot.readMapBegin();
                        // Sizes the HashMap at twice the entry count, so a header of 3 entries
                        // gives an initial capacity of 6, leaving room under the default load
                        // factor.
                        this.routes = new HashMap<>(_map15.size * 2);
                        for (int _i17 = 0; _i17 < _map15.size; _i17++) {
                            String _key18 = iprot.readString();
                            Route _val19 = new Route();
                            _val19.read(iprot);
                            this.routes.put(_key18, _val19);
                        }
                        iprot.readMapEnd();
                        break;
                    }
                case (short) 6:
                    if (schemeField.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.accountHint = iprot.readString();
                        break;
                    }
                case (short) 7:
                    if (schemeField.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.familyHint = iprot.readString();
                        break;
                    }
                case (short) 8:
                    if (schemeField.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    } else {
                        this.cdsId = iprot.readString();
                        break;
                    }
                default:
                    // Unknown ids are skipped whole, which lets newer peers add fields without
                    // breaking this reader.
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            // Closes each field, including skipped ones, before the next header is read.
            iprot.readFieldEnd();
        }
    }

    public void setAccountHint(String accountHint) {
        this.accountHint = accountHint;
    }

    /**
     * Passing true does nothing for reference fields; presence becomes true only by assigning a
     * non-null value.
     */
    public void setAccountHintIsSet(boolean value) {
        if (!value) {
            this.accountHint = null;
        }
    }

    public void setCdsId(String cdsId) {
        this.cdsId = cdsId;
    }

    public void setCdsIdIsSet(boolean value) {
        if (!value) {
            this.cdsId = null;
        }
    }

    /**
     * Always flags the value as present, so even an explicit 0 is then reported as set.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        setDeviceTypeIsSet(true);
    }

    /**
     * Changes only the flag, not the value; clearing it leaves the old int in place, which equals,
     * hashCode and write still use.
     */
    public void setDeviceTypeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setExInfo(ExtendedInfo exInfo) {
        this.exInfo = exInfo;
    }

    public void setExInfoIsSet(boolean value) {
        if (!value) {
            this.exInfo = null;
        }
    }

    public void setFamilyHint(String familyHint) {
        this.familyHint = familyHint;
    }

    public void setFamilyHintIsSet(boolean value) {
        if (!value) {
            this.familyHint = null;
        }
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setFriendlyNameIsSet(boolean value) {
        if (!value) {
            this.friendlyName = null;
        }
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to that map show up in
     * this object.
     */
    public void setRoutes(Map<String, Route> routes) {
        this.routes = routes;
    }

    public void setRoutesIsSet(boolean value) {
        if (!value) {
            this.routes = null;
        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUuidIsSet(boolean value) {
        if (!value) {
            this.uuid = null;
        }
    }

    /**
     * friendlyName, uuid and deviceType are always printed; the remaining fields appear only when
     * present, each preceded by a comma separator.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("Device(");
        buffer.append("friendlyName:");
        if (this.friendlyName == null) {
            buffer.append("null");
        } else {
            buffer.append(this.friendlyName);
        }
        buffer.append(", ");
        buffer.append("uuid:");
        if (this.uuid == null) {
            buffer.append("null");
        } else {
            buffer.append(this.uuid);
        }
        buffer.append(", ");
        buffer.append("deviceType:");
        buffer.append(this.deviceType);
        // Optional fields are omitted entirely when absent, so their labels show up only for
        // present values.
        if (isSetExInfo()) {
            buffer.append(", ");
            buffer.append("exInfo:");
            if (this.exInfo == null) {
                buffer.append("null");
            } else {
                buffer.append(this.exInfo);
            }
        }
        if (isSetRoutes()) {
            buffer.append(", ");
            buffer.append("routes:");
            if (this.routes == null) {
                buffer.append("null");
            } else {
                buffer.append(this.routes);
            }
        }
        if (isSetAccountHint()) {
            buffer.append(", ");
            buffer.append("accountHint:");
            if (this.accountHint == null) {
                buffer.append("null");
            } else {
                buffer.append(this.accountHint);
            }
        }
        if (isSetFamilyHint()) {
            buffer.append(", ");
            buffer.append("familyHint:");
            if (this.familyHint == null) {
                buffer.append("null");
            } else {
                buffer.append(this.familyHint);
            }
        }
        if (isSetCdsId()) {
            buffer.append(", ");
            buffer.append("cdsId:");
            if (this.cdsId == null) {
                buffer.append("null");
            } else {
                buffer.append(this.cdsId);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    public void unsetAccountHint() {
        this.accountHint = null;
    }

    public void unsetCdsId() {
        this.cdsId = null;
    }

    /**
     * Clears only the presence flag; the stored int stays and is still what write sends.
     */
    public void unsetDeviceType() {
        this.__isset_vector[0] = false;
    }

    public void unsetExInfo() {
        this.exInfo = null;
    }

    public void unsetFamilyHint() {
        this.familyHint = null;
    }

    public void unsetFriendlyName() {
        this.friendlyName = null;
    }

    public void unsetRoutes() {
        this.routes = null;
    }

    public void unsetUuid() {
        this.uuid = null;
    }

    /**
     * Called by both read and write; it checks nothing, so neither rejects a struct with absent
     * fields.
     */
    public void validate() {
    }

    /**
     * Fields go out in ascending id order, each with its descriptor, and are omitted when null;
     * the optional checks pair a null test with the matching isSet, which tests the same null
     * condition.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("Device"));
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        if (this.uuid != null) {
            oprot.writeFieldBegin(UUID_FIELD_DESC);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }
        // deviceType is written on every call regardless of its presence flag, so an unset value
        // goes out as 0 and a reader then flags it present.
        oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.deviceType);
        oprot.writeFieldEnd();
        if (this.exInfo != null && isSetExInfo()) {
            oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
            this.exInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.routes != null && isSetRoutes()) {
            oprot.writeFieldBegin(ROUTES_FIELD_DESC);
            // The header declares string keys, struct values and the current entry count, which
            // must equal the number of pairs written next for a reader to stay aligned.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, this.routes.size()));
            for (Map.Entry<String, Route> _iter21 : this.routes.entrySet()) {
                oprot.writeString(_iter21.getKey());
                _iter21.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.accountHint != null && isSetAccountHint()) {
            oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
            oprot.writeString(this.accountHint);
            oprot.writeFieldEnd();
        }
        if (this.familyHint != null && isSetFamilyHint()) {
            oprot.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
            oprot.writeString(this.familyHint);
            oprot.writeFieldEnd();
        }
        if (this.cdsId != null && isSetCdsId()) {
            oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
            oprot.writeString(this.cdsId);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the reader's field loop; without it the peer would keep
        // reading past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
