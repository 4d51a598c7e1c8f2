/*
 * Holds a Thrift-serializable description record with three string fields (sid, friendlyName,
 * appData) and five numeric fields. A string counts as present when it is non-null. Each numeric
 * field has a slot in a five-entry boolean vector that records whether it has been assigned;
 * setters, the six-argument constructor and read fill these slots. read decodes fields by id from
 * any TProtocol, and write encodes them in ascending id order and ends with a stop marker. equals
 * and hashCode ignore the presence flags of the first four numeric fields, but compareTo consults
 * the flag of every numeric field.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Implements Thrift's TSerializable for protocol encoding and java.io.Serializable for Java
 * serialization; the presence vector is an ordinary instance field, so it is serialized along with
 * the values.
 */
public class Description implements TSerializable, Serializable {

    /**
     * Each descriptor pairs a field name with its wire type byte and field id. The type bytes
     * match what read accepts: 8 is read with readI32, 11 with readString and 6 with readI16. The
     * ids used are 1 to 4 and 6 to 9, with no field 5.
     */
    private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", (byte) 8, (short) 3);
    /**
     * The *_ISSET_ID constants give the vector index for each numeric field: accessLevel 0,
     * security 1, flags 2, version 3, minSupportedVersion 4. The methods below index the vector
     * with matching literals rather than these constants, so the two must stay in step.
     */
    private static final int __ACCESSLEVEL_ISSET_ID = 0;
    private static final TField APP_DATA_FIELD_DESC = new TField("appData", (byte) 11, (short) 9);
    private static final TField FLAGS_FIELD_DESC = new TField("flags", (byte) 8, (short) 7);
    private static final int __FLAGS_ISSET_ID = 2;
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte) 11, (short) 2);
    private static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", (byte) 6, (short) 8);
    private static final int __MINSUPPORTEDVERSION_ISSET_ID = 4;
    private static final TField SECURITY_FIELD_DESC = new TField("security", (byte) 8, (short) 6);
    private static final int __SECURITY_ISSET_ID = 1;
    private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
    private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 6, (short) 4);
    private static final int __VERSION_ISSET_ID = 3;
    /**
     * The fields are public, so assigning one directly leaves its presence flag unchanged; only
     * the setters and read mark a numeric field as set.
     */
    public int accessLevel;
    public String appData;
    public int flags;
    public String friendlyName;
    public short minSupportedVersion;
    public int security;
    public String sid;
    public short version;
    /**
     * Holds one presence flag per numeric field, five in all. The string fields have no slot
     * because null already means absent.
     */
    private boolean[] __isset_vector;

    /**
     * Creates a record with every flag false and all strings null; the explicit zeroing repeats
     * Java's default values.
     */
    public Description() {
        this.__isset_vector = new boolean[5];
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = (short) 0;
    }

    /**
     * Copies the flags first, then the values. Strings are shared by reference, which is enough
     * because Java strings are immutable, so deepCopy produces a fully independent record.
     */
    public Description(Description description) {
        this.__isset_vector = new boolean[5];
        System.arraycopy(description.__isset_vector, 0, this.__isset_vector, 0, description.__isset_vector.length);
        if (description.sid != null) {
            this.sid = description.sid;
        }
        if (description.friendlyName != null) {
            this.friendlyName = description.friendlyName;
        }
        this.accessLevel = description.accessLevel;
        this.security = description.security;
        this.flags = description.flags;
        this.version = description.version;
        this.minSupportedVersion = description.minSupportedVersion;
        if (description.appData != null) {
            this.appData = description.appData;
        }
    }

    /**
     * Marks accessLevel, security, flags and version as set, even when a value passed in is 0.
     * minSupportedVersion stays unset and appData stays null.
     */
    public Description(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
        this();
        this.sid = sid;
        this.friendlyName = friendlyName;
        this.accessLevel = accessLevel;
        boolean[] isSet = this.__isset_vector;
        isSet[0] = true;
        this.security = security;
        isSet[1] = true;
        this.flags = flags;
        isSet[2] = true;
        this.version = version;
        isSet[3] = true;
    }

    /**
     * Nulls the strings and zeroes the numbers. Of the presence flags, only minSupportedVersion's
     * is reset here.
     */
    public void clear() {
        this.sid = null;
        this.friendlyName = null;
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = (short) 0;
        setMinSupportedVersionIsSet(false);
        this.minSupportedVersion = (short) 0;
        this.appData = null;
    }

    /**
     * Orders by sid, friendlyName, accessLevel, security, flags, version, minSupportedVersion and
     * then appData, returning at the first difference. A null argument throws NullPointerException
     * at the getClass call.
     */
    public int compareTo(Object other) {
        // Objects of different runtime classes are ordered by fully qualified class name, so mixed
        // collections still sort consistently.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        Description description = (Description) other;
        boolean thisSet = this.sid != null;
        boolean thatSet = description.sid != null;
        // For each field, presence is compared first, and an absent field sorts before a present
        // one. For example, if this sid is null and the other's is "a", the result is negative.
        if (thisSet || thatSet) {
            int compareBool = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool != 0) {
                return compareBool;
            }
            String thisSid = this.sid;
            // This is reached only when both sides are present, because the presence comparison
            // above returned on any mismatch; the strings are then compared lexicographically.
            if (thisSid != null) {
                compareBool = TBaseHelper.compareTo(thisSid, description.sid);
                if (compareBool != 0) {
                    return compareBool;
                }
            }
        }
        thisSet = this.friendlyName != null;
        thatSet = description.friendlyName != null;
        if (thisSet || thatSet) {
            int compareBool2 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool2 != 0) {
                return compareBool2;
            }
            String thisFriendlyName = this.friendlyName;
            if (thisFriendlyName != null) {
                compareBool2 = TBaseHelper.compareTo(thisFriendlyName, description.friendlyName);
                if (compareBool2 != 0) {
                    return compareBool2;
                }
            }
        }
        // For numeric fields, presence comes from the flag vector and not from the value. So an
        // accessLevel of 0 that was set sorts after one that was never set, even though the values
        // are equal.
        thisSet = this.__isset_vector[0];
        thatSet = description.__isset_vector[0];
        if (thisSet || thatSet) {
            int compareBool3 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool3 != 0) {
                return compareBool3;
            }
            if (this.__isset_vector[0]) {
                compareBool3 = TBaseHelper.compareTo(this.accessLevel, description.accessLevel);
                if (compareBool3 != 0) {
                    return compareBool3;
                }
            }
        }
        thisSet = this.__isset_vector[1];
        thatSet = description.__isset_vector[1];
        if (thisSet || thatSet) {
            int compareBool4 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool4 != 0) {
                return compareBool4;
            }
            if (this.__isset_vector[1]) {
                compareBool4 = TBaseHelper.compareTo(this.security, description.security);
                if (compareBool4 != 0) {
                    return compareBool4;
                }
            }
        }
        thisSet = this.__isset_vector[2];
        thatSet = description.__isset_vector[2];
        if (thisSet || thatSet) {
            int compareBool5 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool5 != 0) {
                return compareBool5;
            }
            if (this.__isset_vector[2]) {
                compareBool5 = TBaseHelper.compareTo(this.flags, description.flags);
                if (compareBool5 != 0) {
                    return compareBool5;
                }
            }
        }
        thisSet = this.__isset_vector[3];
        thatSet = description.__isset_vector[3];
        if (thisSet || thatSet) {
            int compareBool6 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool6 != 0) {
                return compareBool6;
            }
            if (this.__isset_vector[3]) {
                compareBool6 = TBaseHelper.compareTo(this.version, description.version);
                if (compareBool6 != 0) {
                    return compareBool6;
                }
            }
        }
        thisSet = this.__isset_vector[4];
        thatSet = description.__isset_vector[4];
        if (thisSet || thatSet) {
            int compareBool7 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool7 != 0) {
                return compareBool7;
            }
            if (this.__isset_vector[4]) {
                compareBool7 = TBaseHelper.compareTo(this.minSupportedVersion, description.minSupportedVersion);
                if (compareBool7 != 0) {
                    return compareBool7;
                }
            }
        }
        thisSet = this.appData != null;
        thatSet = description.appData != null;
        if (thisSet || thatSet) {
            int compareBool8 = TBaseHelper.compareTo(thisSet, thatSet);
            if (compareBool8 != 0) {
                return compareBool8;
            }
            String thisAppData = this.appData;
            if (thisAppData != null) {
                compareBool8 = TBaseHelper.compareTo(thisAppData, description.appData);
                if (compareBool8 != 0) {
                    return compareBool8;
                }
            }
        }
        // Returns 0 only when every field agrees in both presence and value.
        return 0;
    }

    /**
     * Delegates to the copy constructor, which copies flags and values together.
     */
    public Description deepCopy() {
        return new Description(this);
    }

    /**
     * Two null strings count as equal; a null and a non-null string do not. The four numeric
     * fields up to version are compared by value alone, ignoring their flags.
     */
    public boolean equals(Description description) {
        if (description == null) {
            return false;
        }
        boolean thisSet = this.sid != null;
        boolean thatSet = description.sid != null;
        if (thisSet || thatSet) {
            if (!(thisSet && thatSet && this.sid.equals(description.sid))) {
                return false;
            }
        }
        thisSet = this.friendlyName != null;
        thatSet = description.friendlyName != null;
        if (thisSet || thatSet) {
            if (!(thisSet && thatSet && this.friendlyName.equals(description.friendlyName))) {
                return false;
            }
        }
        if (this.accessLevel != description.accessLevel) {
            return false;
        }
        if (this.security != description.security) {
            return false;
        }
        if (this.flags != description.flags) {
            return false;
        }
        if (this.version != description.version) {
            return false;
        }
        // For minSupportedVersion the flag also counts: one record with the field set to 0 and
        // another with it unset are not equal.
        thisSet = this.__isset_vector[4];
        thatSet = description.__isset_vector[4];
        if ((thisSet || thatSet) && !(thisSet && thatSet && this.minSupportedVersion == description.minSupportedVersion)) {
            return false;
        }
        thisSet = this.appData != null;
        thatSet = description.appData != null;
        if (thisSet || thatSet) {
            if (!(thisSet && thatSet && this.appData.equals(description.appData))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any non-Description argument, including null, returns false; otherwise the typed overload
     * decides.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj instanceof Description ? equals((Description) obj) : false;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public String getAppData() {
        return this.appData;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public short getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    public int getSecurity() {
        return this.security;
    }

    public String getSid() {
        return this.sid;
    }

    public short getVersion() {
        return this.version;
    }

    /**
     * Mirrors equals. For each string or minSupportedVersion, a presence boolean is appended,
     * followed by the value only when present. The four numeric fields up to version get a
     * constant true, so their flags never change the hash, matching equals, which ignores those
     * flags.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashBuilder = new HashCodeBuilder();
        boolean present = this.sid != null;
        hashBuilder.append(present);
        if (present) {
            hashBuilder.append(this.sid);
        }
        present = this.friendlyName != null;
        hashBuilder.append(present);
        if (present) {
            hashBuilder.append(this.friendlyName);
        }
        hashBuilder.append(true);
        hashBuilder.append(this.accessLevel);
        hashBuilder.append(true);
        hashBuilder.append(this.security);
        hashBuilder.append(true);
        hashBuilder.append(this.flags);
        hashBuilder.append(true);
        hashBuilder.append(this.version);
        present = this.__isset_vector[4];
        hashBuilder.append(present);
        if (present) {
            hashBuilder.append(this.minSupportedVersion);
        }
        present = this.appData != null;
        hashBuilder.append(present);
        if (present) {
            hashBuilder.append(this.appData);
        }
        return hashBuilder.toHashCode();
    }

    /**
     * Returns the stored flag, which setAccessLevel and read set and unsetAccessLevel clears. The
     * value itself is not consulted.
     */
    public boolean isSetAccessLevel() {
        return this.__isset_vector[0];
    }

    /**
     * For the string fields, presence is simply a non-null check, so there is no separate flag to
     * keep in sync.
     */
    public boolean isSetAppData() {
        return this.appData != null;
    }

    public boolean isSetFlags() {
        return this.__isset_vector[2];
    }

    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    public boolean isSetMinSupportedVersion() {
        return this.__isset_vector[4];
    }

    public boolean isSetSecurity() {
        return this.__isset_vector[1];
    }

    public boolean isSetSid() {
        return this.sid != null;
    }

    public boolean isSetVersion() {
        return this.__isset_vector[3];
    }

    /**
     * Fields already held are not reset before reading. Any field missing from the input keeps its
     * earlier value and flag, so reusing an instance merges the new data into the old.
     */
    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            // A field type of 0 is Thrift's stop marker, which write emits last; it ends the loop.
            if (readFieldBegin.type == (byte) 0) {
                break;
            }
            switch (readFieldBegin.id) {
                case (short) 1:
                    // A known id that arrives with an unexpected wire type is skipped rather than
                    // failing, and the field keeps its prior value.
                    if (readFieldBegin.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.sid = tProtocol.readString();
                    break;
                case (short) 2:
                    if (readFieldBegin.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.friendlyName = tProtocol.readString();
                    break;
                case (short) 3:
                    if (readFieldBegin.type != (byte) 8) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    // Each numeric branch sets its presence flag right after storing the value, so
                    // isSet reports true even when the decoded value is 0.
                    this.accessLevel = tProtocol.readI32();
                    this.__isset_vector[0] = true;
                    break;
                case (short) 4:
                    if (readFieldBegin.type != (byte) 6) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.version = tProtocol.readI16();
                    this.__isset_vector[3] = true;
                    break;
                case (short) 6:
                    if (readFieldBegin.type != (byte) 8) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.security = tProtocol.readI32();
                    this.__isset_vector[1] = true;
                    break;
                case (short) 7:
                    if (readFieldBegin.type != (byte) 8) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.flags = tProtocol.readI32();
                    this.__isset_vector[2] = true;
                    break;
                case (short) 8:
                    if (readFieldBegin.type != (byte) 6) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.minSupportedVersion = tProtocol.readI16();
                    this.__isset_vector[4] = true;
                    break;
                case (short) 9:
                    if (readFieldBegin.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    }
                    this.appData = tProtocol.readString();
                    break;
                // Unknown ids, including 5, are skipped by type, so input carrying extra fields
                // still decodes.
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            // readFieldEnd runs after every field, including skipped ones, so the protocol stays
            // aligned for the next readFieldBegin.
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
        // Runs after the whole struct is consumed; validate performs no checks, so any subset of
        // fields is accepted.
        validate();
    }

    /**
     * Stores the value and marks it set. The other numeric setters follow the same pattern with
     * their own index.
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.__isset_vector[0] = true;
    }

    /**
     * Changes only the flag and leaves accessLevel's value as it is.
     */
    public void setAccessLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    /**
     * Passing true does nothing, because a string is present exactly when non-null; passing false
     * nulls the field. The friendlyName and sid variants behave the same way.
     */
    public void setAppDataIsSet(boolean value) {
        if (!value) {
            this.appData = null;
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
        this.__isset_vector[2] = true;
    }

    public void setFlagsIsSet(boolean value) {
        this.__isset_vector[2] = value;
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
     * Setting this flag makes equals, hashCode, toString and write all include
     * minSupportedVersion.
     */
    public void setMinSupportedVersion(short minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
        this.__isset_vector[4] = true;
    }

    public void setMinSupportedVersionIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setSecurity(int security) {
        this.security = security;
        this.__isset_vector[1] = true;
    }

    public void setSecurityIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSidIsSet(boolean value) {
        if (!value) {
            this.sid = null;
        }
    }

    public void setVersion(short version) {
        this.version = version;
        this.__isset_vector[3] = true;
    }

    /**
     * Flips only the flag. write still emits version either way, because version is written
     * unconditionally.
     */
    public void setVersionIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * The four numeric fields up to version are always printed, whatever their flags.
     * minSupportedVersion is printed only when flagged, and appData only when non-null. For
     * example, a default instance prints Description(sid:null, friendlyName:null, accessLevel:0,
     * security:0, flags:0, version:0).
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("Description(");
        buffer.append("sid:");
        if (this.sid == null) {
            buffer.append("null");
        } else {
            buffer.append(this.sid);
        }
        buffer.append(", ");
        buffer.append("friendlyName:");
        if (this.friendlyName == null) {
            buffer.append("null");
        } else {
            buffer.append(this.friendlyName);
        }
        buffer.append(", ");
        buffer.append("accessLevel:");
        buffer.append(this.accessLevel);
        buffer.append(", ");
        buffer.append("security:");
        buffer.append(this.security);
        buffer.append(", ");
        buffer.append("flags:");
        buffer.append(this.flags);
        buffer.append(", ");
        buffer.append("version:");
        buffer.append(this.version);
        if (this.__isset_vector[4]) {
            buffer.append(", ");
            buffer.append("minSupportedVersion:");
            buffer.append(this.minSupportedVersion);
        }
        if (this.appData != null) {
            buffer.append(", ");
            buffer.append("appData:");
            if (this.appData == null) {
                buffer.append("null");
            } else {
                buffer.append(this.appData);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Clears the flag but not the value. The old accessLevel still appears in equals, hashCode,
     * toString and write.
     */
    public void unsetAccessLevel() {
        this.__isset_vector[0] = false;
    }

    public void unsetAppData() {
        this.appData = null;
    }

    public void unsetFlags() {
        this.__isset_vector[2] = false;
    }

    public void unsetFriendlyName() {
        this.friendlyName = null;
    }

    /**
     * After this call, write omits minSupportedVersion and equals treats it as absent, even though
     * the stored value remains.
     */
    public void unsetMinSupportedVersion() {
        this.__isset_vector[4] = false;
    }

    public void unsetSecurity() {
        this.__isset_vector[1] = false;
    }

    public void unsetSid() {
        this.sid = null;
    }

    public void unsetVersion() {
        this.__isset_vector[3] = false;
    }

    /**
     * Called by read after decoding and by write before encoding. It throws nothing, so neither
     * path rejects a record.
     */
    public void validate() {
    }

    /**
     * Writes fields in ascending id order: sid and friendlyName only when non-null; accessLevel,
     * version, security and flags always, regardless of their flags; and minSupportedVersion and
     * appData only when present. read matches fields by id, so it does not depend on this order.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(new TStruct("Description"));
        if (this.sid != null) {
            tProtocol.writeFieldBegin(SID_FIELD_DESC);
            tProtocol.writeString(this.sid);
            tProtocol.writeFieldEnd();
        }
        if (this.friendlyName != null) {
            tProtocol.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            tProtocol.writeString(this.friendlyName);
            tProtocol.writeFieldEnd();
        }
        // Because these four fields are written unconditionally, a reader always receives them. It
        // then marks them set, even if they were unset on the sending side.
        tProtocol.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
        tProtocol.writeI32(this.accessLevel);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldBegin(VERSION_FIELD_DESC);
        tProtocol.writeI16(this.version);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldBegin(SECURITY_FIELD_DESC);
        tProtocol.writeI32(this.security);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldBegin(FLAGS_FIELD_DESC);
        tProtocol.writeI32(this.flags);
        tProtocol.writeFieldEnd();
        if (this.__isset_vector[4]) {
            tProtocol.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
            tProtocol.writeI16(this.minSupportedVersion);
            tProtocol.writeFieldEnd();
        }
        if (!(this.appData == null || this.appData == null)) {
            tProtocol.writeFieldBegin(APP_DATA_FIELD_DESC);
            tProtocol.writeString(this.appData);
            tProtocol.writeFieldEnd();
        }
        // Writes the stop marker that ends read's loop; without it, a reader would keep consuming
        // past the struct.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
