/*
 * Holds optional details about a device and moves them to and from a Thrift protocol stream: two
 * device class strings, manufacturer, model, two OS strings and a nested Dictionary of
 * capabilities. Each field counts as absent when it is null. The methods equals, hashCode,
 * compareTo and write all use that null test, so an absent field is never written and never
 * matches a present one. read fills fields by numeric id until the stop marker, and write emits
 * the present fields in id order. The ids in the field descriptors are what peers rely on, so
 * changing them breaks reading data written by others.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/** Device details beyond its name and type. */
public class ExtendedInfo implements TSerializable, Serializable, Comparable<ExtendedInfo> {
    /**
     * Each descriptor pairs a field name with a Thrift type code (11 is string, 12 is struct) and
     * a field id. Binary protocols put the type and id on the wire, and read matches incoming
     * fields by id alone.
     */
    private static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("deviceClassMajor", (byte) 11, (short) 1);
    private static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("deviceClassMinor", (byte) 11, (short) 2);
    private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", (byte) 11, (short) 3);
    private static final TField MODEL_FIELD_DESC = new TField("model", (byte) 11, (short) 4);
    private static final TField OSMAJOR_FIELD_DESC = new TField("OSMajor", (byte) 11, (short) 5);
    private static final TField OSMINOR_FIELD_DESC = new TField("OSMinor", (byte) 11, (short) 6);
    private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", (byte) 12, (short) 7);
    /**
     * These fields are public and have no presence flags, because null already marks an
     * object-typed field as unset.
     */
    public String deviceClassMajor;
    public String deviceClassMinor;
    public String manufacturer;
    public String model;
    public String OSMajor;
    public String OSMinor;
    public Dictionary capabilities;

    public ExtendedInfo() {
    }

    /**
     * Copy constructor; other must not be null. The strings are shared, which is harmless because
     * Java strings are immutable. capabilities is built anew through Dictionary's own constructor,
     * so the copy never holds the same Dictionary object, and a null capabilities stays null.
     */
    public ExtendedInfo(ExtendedInfo other) {
        this.deviceClassMajor = other.deviceClassMajor;
        this.deviceClassMinor = other.deviceClassMinor;
        this.manufacturer = other.manufacturer;
        this.model = other.model;
        this.OSMajor = other.OSMajor;
        this.OSMinor = other.OSMinor;
        if (other.capabilities != null) {
            this.capabilities = new Dictionary(other.capabilities);
        }
    }

    /**
     * How deep the copy of capabilities goes depends on the Dictionary constructor used above.
     */
    public ExtendedInfo deepCopy() {
        return new ExtendedInfo(this);
    }

    public String getDeviceClassMajor() {
        return this.deviceClassMajor;
    }

    public void setDeviceClassMajor(String deviceClassMajor) {
        this.deviceClassMajor = deviceClassMajor;
    }

    /**
     * Presence is only the null test, so setDeviceClassMajor(null) has the same effect as
     * unsetDeviceClassMajor(); the same holds for every field of this class.
     */
    public boolean isSetDeviceClassMajor() {
        return this.deviceClassMajor != null;
    }

    public void unsetDeviceClassMajor() {
        this.deviceClassMajor = null;
    }

    public String getDeviceClassMinor() {
        return this.deviceClassMinor;
    }

    public void setDeviceClassMinor(String deviceClassMinor) {
        this.deviceClassMinor = deviceClassMinor;
    }

    public boolean isSetDeviceClassMinor() {
        return this.deviceClassMinor != null;
    }

    public void unsetDeviceClassMinor() {
        this.deviceClassMinor = null;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean isSetManufacturer() {
        return this.manufacturer != null;
    }

    public void unsetManufacturer() {
        this.manufacturer = null;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isSetModel() {
        return this.model != null;
    }

    public void unsetModel() {
        this.model = null;
    }

    public String getOSMajor() {
        return this.OSMajor;
    }

    public void setOSMajor(String OSMajor) {
        this.OSMajor = OSMajor;
    }

    public boolean isSetOSMajor() {
        return this.OSMajor != null;
    }

    public void unsetOSMajor() {
        this.OSMajor = null;
    }

    public String getOSMinor() {
        return this.OSMinor;
    }

    public void setOSMinor(String OSMinor) {
        this.OSMinor = OSMinor;
    }

    public boolean isSetOSMinor() {
        return this.OSMinor != null;
    }

    public void unsetOSMinor() {
        this.OSMinor = null;
    }

    public Dictionary getCapabilities() {
        return this.capabilities;
    }

    public void setCapabilities(Dictionary capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isSetCapabilities() {
        return this.capabilities != null;
    }

    public void unsetCapabilities() {
        this.capabilities = null;
    }

    /**
     * instanceof is false for null and for other types, so both return false without reaching the
     * typed overload.
     */
    public boolean equals(Object that) {
        if (that instanceof ExtendedInfo) {
            return equals((ExtendedInfo) that);
        }
        return false;
    }

    /**
     * Applies one rule to each field in turn. If both sides are absent the field matches; if only
     * one is present the objects are unequal; if both are present their values must be equal. For
     * example, model "X" against model null returns false, and null against null moves on to the
     * next field.
     */
    public boolean equals(ExtendedInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_deviceClassMajor = this.deviceClassMajor != null;
        boolean that_present_deviceClassMajor = that.deviceClassMajor != null;
        if (this_present_deviceClassMajor || that_present_deviceClassMajor) {
            if (!this_present_deviceClassMajor || !that_present_deviceClassMajor || !this.deviceClassMajor.equals(that.deviceClassMajor)) {
                return false;
            }
        }
        boolean this_present_deviceClassMinor = this.deviceClassMinor != null;
        boolean that_present_deviceClassMinor = that.deviceClassMinor != null;
        if (this_present_deviceClassMinor || that_present_deviceClassMinor) {
            if (!this_present_deviceClassMinor || !that_present_deviceClassMinor || !this.deviceClassMinor.equals(that.deviceClassMinor)) {
                return false;
            }
        }
        boolean this_present_manufacturer = this.manufacturer != null;
        boolean that_present_manufacturer = that.manufacturer != null;
        if (this_present_manufacturer || that_present_manufacturer) {
            if (!this_present_manufacturer || !that_present_manufacturer || !this.manufacturer.equals(that.manufacturer)) {
                return false;
            }
        }
        boolean this_present_model = this.model != null;
        boolean that_present_model = that.model != null;
        if (this_present_model || that_present_model) {
            if (!this_present_model || !that_present_model || !this.model.equals(that.model)) {
                return false;
            }
        }
        boolean this_present_OSMajor = this.OSMajor != null;
        boolean that_present_OSMajor = that.OSMajor != null;
        if (this_present_OSMajor || that_present_OSMajor) {
            if (!this_present_OSMajor || !that_present_OSMajor || !this.OSMajor.equals(that.OSMajor)) {
                return false;
            }
        }
        boolean this_present_OSMinor = this.OSMinor != null;
        boolean that_present_OSMinor = that.OSMinor != null;
        if (this_present_OSMinor || that_present_OSMinor) {
            if (!this_present_OSMinor || !that_present_OSMinor || !this.OSMinor.equals(that.OSMinor)) {
                return false;
            }
        }
        // capabilities is compared through Dictionary.equals, so its contents decide the result,
        // not object identity.
        boolean this_present_capabilities = this.capabilities != null;
        boolean that_present_capabilities = that.capabilities != null;
        if (this_present_capabilities || that_present_capabilities) {
            if (!this_present_capabilities || !that_present_capabilities || !this.capabilities.equals(that.capabilities)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each field's presence flag, then its value only if present, in the same field order
     * as equals. Objects that are equal therefore feed the builder the same sequence and get the
     * same hash, as long as Dictionary.hashCode agrees with its equals. The flag also keeps an
     * absent field from hashing like some present value.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_deviceClassMajor = this.deviceClassMajor != null;
        builder.append(present_deviceClassMajor);
        if (present_deviceClassMajor) {
            builder.append(this.deviceClassMajor);
        }
        boolean present_deviceClassMinor = this.deviceClassMinor != null;
        builder.append(present_deviceClassMinor);
        if (present_deviceClassMinor) {
            builder.append(this.deviceClassMinor);
        }
        boolean present_manufacturer = this.manufacturer != null;
        builder.append(present_manufacturer);
        if (present_manufacturer) {
            builder.append(this.manufacturer);
        }
        boolean present_model = this.model != null;
        builder.append(present_model);
        if (present_model) {
            builder.append(this.model);
        }
        boolean present_OSMajor = this.OSMajor != null;
        builder.append(present_OSMajor);
        if (present_OSMajor) {
            builder.append(this.OSMajor);
        }
        boolean present_OSMinor = this.OSMinor != null;
        builder.append(present_OSMinor);
        if (present_OSMinor) {
            builder.append(this.OSMinor);
        }
        boolean present_capabilities = this.capabilities != null;
        builder.append(present_capabilities);
        if (present_capabilities) {
            builder.append(this.capabilities);
        }
        return builder.toHashCode();
    }

    /**
     * Orders field by field in id order, and the first field that differs decides the result;
     * other must not be null. For each field, TBaseHelper.compareTo on the two presence booleans
     * puts false before true, so an instance lacking the field sorts first. For example,
     * deviceClassMajor null against "TV" returns a negative value before any later field is looked
     * at.
     */
    public int compareTo(ExtendedInfo other) {
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(this.deviceClassMajor != null, other.deviceClassMajor != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // This runs only after the presence check returned 0, so when this side is present the
        // other side is too and the value comparison never sees a null.
        if (this.deviceClassMajor != null && (lastComparison = TBaseHelper.compareTo(this.deviceClassMajor, other.deviceClassMajor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.deviceClassMinor != null, other.deviceClassMinor != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.deviceClassMinor != null && (lastComparison = TBaseHelper.compareTo(this.deviceClassMinor, other.deviceClassMinor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.manufacturer != null, other.manufacturer != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.manufacturer != null && (lastComparison = TBaseHelper.compareTo(this.manufacturer, other.manufacturer)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.model != null, other.model != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.model != null && (lastComparison = TBaseHelper.compareTo(this.model, other.model)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.OSMajor != null, other.OSMajor != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.OSMajor != null && (lastComparison = TBaseHelper.compareTo(this.OSMajor, other.OSMajor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.OSMinor != null, other.OSMinor != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.OSMinor != null && (lastComparison = TBaseHelper.compareTo(this.OSMinor, other.OSMinor)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.capabilities != null, other.capabilities != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // The capabilities comparison is left to Dictionary.compareTo.
        if (this.capabilities != null && (lastComparison = this.capabilities.compareTo(other.capabilities)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * Reads field headers until one has type 0, the stop marker. Existing values are not cleared
     * first, so reading into a used instance keeps any field the stream leaves out. If an id
     * appears twice, the later value wins.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            // A known id with an unexpected type, or an unknown id, is skipped rather than treated
            // as an error, so data from peers with extra or changed fields can still be read.
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.deviceClassMajor = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.deviceClassMinor = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.manufacturer = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.model = iprot.readString();
                    break;
                case (short) 5:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.OSMajor = iprot.readString();
                    break;
                case (short) 6:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.OSMinor = iprot.readString();
                    break;
                case (short) 7:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh Dictionary replaces any existing one and then reads the nested
                    // struct from the same stream.
                    this.capabilities = new Dictionary();
                    this.capabilities.read(iprot);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // This runs after every field, including skipped ones, to keep the protocol's field
            // framing balanced.
            iprot.readFieldEnd();
        }
    }

    public void validate() {
    }

    /**
     * Writes only the non-null fields, each with its fixed descriptor. Ending with writeFieldStop
     * is what lets a reader's loop stop at type 0.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ExtendedInfo"));
        if (this.deviceClassMajor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMajor);
            oprot.writeFieldEnd();
        }
        if (this.deviceClassMinor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMinor);
            oprot.writeFieldEnd();
        }
        if (this.manufacturer != null) {
            oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
            oprot.writeString(this.manufacturer);
            oprot.writeFieldEnd();
        }
        if (this.model != null) {
            oprot.writeFieldBegin(MODEL_FIELD_DESC);
            oprot.writeString(this.model);
            oprot.writeFieldEnd();
        }
        if (this.OSMajor != null) {
            oprot.writeFieldBegin(OSMAJOR_FIELD_DESC);
            oprot.writeString(this.OSMajor);
            oprot.writeFieldEnd();
        }
        if (this.OSMinor != null) {
            oprot.writeFieldBegin(OSMINOR_FIELD_DESC);
            oprot.writeString(this.OSMinor);
            oprot.writeFieldEnd();
        }
        if (this.capabilities != null) {
            oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Absent fields print as "null", and capabilities prints through its own toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ExtendedInfo(");
        sb.append("deviceClassMajor:").append(this.deviceClassMajor);
        sb.append(", deviceClassMinor:").append(this.deviceClassMinor);
        sb.append(", manufacturer:").append(this.manufacturer);
        sb.append(", model:").append(this.model);
        sb.append(", OSMajor:").append(this.OSMajor);
        sb.append(", OSMinor:").append(this.OSMinor);
        sb.append(", capabilities:").append(this.capabilities);
        return sb.append(")").toString();
    }
}
