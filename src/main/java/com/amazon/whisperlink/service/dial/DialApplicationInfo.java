/*
 * Holds an application's status, a stop-permission flag, an optional string-to-string map and an
 * optional version string, and reads and writes them as a Thrift struct. read walks tagged fields
 * until the stop marker, and write emits them in field-id order, leaving out the status and the
 * two optional fields when they are null. A reference field counts as present when it is non-null,
 * while the primitive allowStop has a separate flag array. Copying, equality, hashing and ordering
 * all check presence before they compare values.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class DialApplicationInfo implements TSerializable, Serializable {
    /**
     * This is the index of the allowStop flag in __isset_vector, and the array's only slot.
     */
    private static final int __ALLOWSTOP_ISSET_ID = 0;
    /**
     * Each descriptor pairs a name with a Thrift type code (8 is I32, 2 BOOL, 13 MAP, 11 STRING)
     * and a field id; read matches incoming fields on these same ids and types.
     */
    private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 8, (short) 1);
    private static final TField ALLOW_STOP_FIELD_DESC = new TField("allowStop", (byte) 2, (short) 2);
    private static final TField ADDITIONAL_DATA_FIELD_DESC = new TField("additionalData", (byte) 13, (short) 3);
    private static final TField DIAL_VERSION_FIELD_DESC = new TField("dialVersion", (byte) 11, (short) 4);
    /**
     * A primitive boolean cannot be null, so this array records whether allowStop was given; it
     * starts all false.
     */
    private boolean[] __isset_vector = new boolean[1];
    public Map<String, String> additionalData;
    public boolean allowStop;
    public String dialVersion;
    public ApplicationStatus status;

    public DialApplicationInfo() {
    }

    /**
     * Sets the isset flag for allowStop, so isSetAllowStop and compareTo treat the flag as given
     * even when its value is false.
     */
    public DialApplicationInfo(ApplicationStatus status, boolean allowStop) {
        this();
        this.status = status;
        this.allowStop = allowStop;
        setAllowStopIsSet(true);
    }

    /**
     * Copies the isset flags first, then the fields. The map is rebuilt as a new HashMap, so later
     * puts on either object do not show in the other, while the immutable String keys and values
     * and the status constant are shared.
     */
    public DialApplicationInfo(DialApplicationInfo other) {
        boolean[] zArr = other.__isset_vector;
        System.arraycopy(zArr, 0, this.__isset_vector, 0, zArr.length);
        ApplicationStatus applicationStatus = other.status;
        if (applicationStatus != null) {
            this.status = applicationStatus;
        }
        this.allowStop = other.allowStop;
        if (other.additionalData != null) {
            Map<String, String> __this__additionalData = new HashMap<>();
            for (Map.Entry<String, String> other_element_additionalData : other.additionalData.entrySet()) {
                __this__additionalData.put(other_element_additionalData.getKey(), other_element_additionalData.getValue());
            }
            this.additionalData = __this__additionalData;
        }
        if (other.dialVersion != null) {
            this.dialVersion = other.dialVersion;
        }
    }

    public DialApplicationInfo deepCopy() {
        return new DialApplicationInfo(this);
    }

    /**
     * Clears the isset flag along with allowStop, which returns the object to the state the
     * no-argument constructor leaves it in.
     */
    public void clear() {
        this.status = null;
        setAllowStopIsSet(false);
        this.allowStop = false;
        this.additionalData = null;
        this.dialVersion = null;
    }

    public ApplicationStatus getStatus() {
        return this.status;
    }

    public void setStatus(ApplicationStatus status) {
        this.status = status;
    }

    public void unsetStatus() {
        this.status = null;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    /**
     * Passing true does nothing, because presence here means only non-null; only false changes the
     * field, by clearing it.
     */
    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public boolean isAllowStop() {
        return this.allowStop;
    }

    public void setAllowStop(boolean allowStop) {
        this.allowStop = allowStop;
        setAllowStopIsSet(true);
    }

    /**
     * Clears only the flag; the allowStop value itself is kept and is still written by write and
     * compared by equals.
     */
    public void unsetAllowStop() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetAllowStop() {
        return this.__isset_vector[0];
    }

    public void setAllowStopIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * A null map counts as 0 entries, so callers need no null check.
     */
    public int getAdditionalDataSize() {
        Map<String, String> map = this.additionalData;
        if (map == null) {
            return 0;
        }
        return map.size();
    }

    /**
     * The map is created lazily on the first put, so an object with no entries keeps
     * additionalData null and write leaves the field out.
     */
    public void putToAdditionalData(String key, String val) {
        if (this.additionalData == null) {
            this.additionalData = new HashMap<>();
        }
        this.additionalData.put(key, val);
    }

    public Map<String, String> getAdditionalData() {
        return this.additionalData;
    }

    /**
     * Stores the caller's map itself rather than a copy, so later changes the caller makes show in
     * this object.
     */
    public void setAdditionalData(Map<String, String> additionalData) {
        this.additionalData = additionalData;
    }

    public void unsetAdditionalData() {
        this.additionalData = null;
    }

    public boolean isSetAdditionalData() {
        return this.additionalData != null;
    }

    public void setAdditionalDataIsSet(boolean value) {
        if (!value) {
            this.additionalData = null;
        }
    }

    public String getDialVersion() {
        return this.dialVersion;
    }

    public void setDialVersion(String dialVersion) {
        this.dialVersion = dialVersion;
    }

    public void unsetDialVersion() {
        this.dialVersion = null;
    }

    public boolean isSetDialVersion() {
        return this.dialVersion != null;
    }

    public void setDialVersionIsSet(boolean value) {
        if (!value) {
            this.dialVersion = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DialApplicationInfo) {
            return equals((DialApplicationInfo) that);
        }
        return false;
    }

    /**
     * For each reference field, both sides must be absent, or both present and equal, and status
     * is compared by identity through the enum's default equals. allowStop is compared by value
     * alone, ignoring its isset flag, so two objects that differ only in that flag are equal.
     */
    public boolean equals(DialApplicationInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_status = this.status != null;
        boolean that_present_status = that.status != null;
        if (this_present_status || that_present_status) {
            if (!this_present_status || !that_present_status) {
                return false;
            }
            if (!this.status.equals(that.status)) {
                return false;
            }
        }
        if (this.allowStop != that.allowStop) {
            return false;
        }
        boolean this_present_additionalData = this.additionalData != null;
        boolean that_present_additionalData = that.additionalData != null;
        if (this_present_additionalData || that_present_additionalData) {
            if (!this_present_additionalData || !that_present_additionalData) {
                return false;
            }
            if (!this.additionalData.equals(that.additionalData)) {
                return false;
            }
        }
        boolean this_present_dialVersion = this.dialVersion != null;
        boolean that_present_dialVersion = that.dialVersion != null;
        if (this_present_dialVersion || that_present_dialVersion) {
            if (!this_present_dialVersion || !that_present_dialVersion) {
                return false;
            }
            if (!this.dialVersion.equals(that.dialVersion)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_status = this.status != null;
        builder.append(present_status);
        if (present_status) {
            builder.append(this.status.getValue());
        }
        builder.append(true);
        builder.append(this.allowStop);
        boolean present_additionalData = this.additionalData != null;
        builder.append(present_additionalData);
        if (present_additionalData) {
            builder.append(this.additionalData);
        }
        boolean present_dialVersion = this.dialVersion != null;
        builder.append(present_dialVersion);
        if (present_dialVersion) {
            builder.append(this.dialVersion);
        }
        return builder.build();
    }

    /**
     * When the classes differ, the result orders by class name; otherwise fields are compared in
     * id order, presence first and value second, so a difference in presence decides before any
     * value is looked at. Here, unlike in equals, allowStop's isset flag takes part, and its value
     * counts only when the flags match and are set. A null argument throws NullPointerException
     * from getClass.
     */
    public int compareTo(Object otherObject) {
        int lastComparison;
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        DialApplicationInfo other = (DialApplicationInfo) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(this.status != null, other.status != null);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        // Status is ordered by its wire integer; for example, STOPPED (3) sorts before RUNNING
        // (5).
        if (this.status != null && (lastComparison = TBaseHelper.compareTo(this.status.getValue(), other.status.getValue())) != 0) {
            return lastComparison;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.__isset_vector[0], other.__isset_vector[0]);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (this.__isset_vector[0] && (lastComparison3 = TBaseHelper.compareTo(this.allowStop, other.allowStop)) != 0) {
            return lastComparison3;
        }
        int lastComparison4 = TBaseHelper.compareTo(this.additionalData != null, other.additionalData != null);
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        if (this.additionalData != null && (lastComparison4 = TBaseHelper.compareTo(this.additionalData, other.additionalData)) != 0) {
            return lastComparison4;
        }
        int lastComparison5 = TBaseHelper.compareTo(this.dialVersion != null, other.dialVersion != null);
        if (lastComparison5 != 0) {
            return lastComparison5;
        }
        if (this.dialVersion == null || (lastComparison5 = TBaseHelper.compareTo(this.dialVersion, other.dialVersion)) == 0) {
            return 0;
        }
        return lastComparison5;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        TField __field = iprot.readFieldBegin();
        while (__field.type != 0) {
            switch (__field.id) {
                case 1:
                    if (__field.type == 8) {
                        // An integer outside 0–5 gives null from findByValue, so the status then
                        // reads as absent.
                        this.status = ApplicationStatus.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                case 2:
                    if (__field.type == 2) {
                        this.allowStop = iprot.readBool();
                        setAllowStopIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                case 3:
                    if (__field.type == 13) {
                        TMap _map = iprot.readMapBegin();
                        // The initial capacity is twice the announced entry count. Entries arrive
                        // in pairs, and the key is read first because Java evaluates put's
                        // arguments left to right; when a key repeats, the later value wins.
                        this.additionalData = new HashMap<>(_map.size * 2);
                        for (int _i3 = 0; _i3 < _map.size; _i3++) {
                            this.additionalData.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                case 4:
                    if (__field.type == 11) {
                        this.dialVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            // Each field must be closed with readFieldEnd before the next header is read.
            iprot.readFieldEnd();
            __field = iprot.readFieldBegin();
        }
        iprot.readStructEnd();
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DialApplicationInfo"));
        if (this.status != null) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            oprot.writeI32(this.status.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(ALLOW_STOP_FIELD_DESC);
        oprot.writeBool(this.allowStop);
        oprot.writeFieldEnd();
        if (this.additionalData != null && this.additionalData != null) {
            oprot.writeFieldBegin(ADDITIONAL_DATA_FIELD_DESC);
            // The map header declares string key and value types (11) and the entry count, which
            // the reader uses as its loop bound.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.additionalData.size()));
            for (Map.Entry<String, String> _iter4 : this.additionalData.entrySet()) {
                oprot.writeString(_iter4.getKey());
                oprot.writeString(_iter4.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.dialVersion != null && this.dialVersion != null) {
            oprot.writeFieldBegin(DIAL_VERSION_FIELD_DESC);
            oprot.writeString(this.dialVersion);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DialApplicationInfo(");
        sb.append("status:");
        if (this.status == null) {
            sb.append("null");
        } else {
            sb.append(this.status);
        }
        sb.append(", ");
        sb.append("allowStop:");
        sb.append(this.allowStop);
        if (this.additionalData != null) {
            sb.append(", ");
            sb.append("additionalData:");
            if (this.additionalData == null) {
                sb.append("null");
            } else {
                sb.append(this.additionalData);
            }
        }
        if (this.dialVersion != null) {
            sb.append(", ");
            sb.append("dialVersion:");
            if (this.dialVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.dialVersion);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write accept any mix of present and absent fields.
     */
    public void validate() {
    }
}
