/*
 * Holds a service id string, an optional Device and an optional boolean, and moves them to and
 * from a Thrift protocol stream. sid and device count as present when they are non-null.
 * unavailable is a primitive, so its presence is a flag in __isset_vector, which setUnavailable
 * and read set and unsetUnavailable clears. equals, hashCode and write all go by that presence,
 * while toString prints the raw boolean.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/** A service id, optionally on one device, to look services up by. */
public class DescriptionFilter implements TSerializable, Serializable {
    private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 2);
    private static final TField UNAVAILABLE_FIELD_DESC = new TField("unavailable", (byte) 2, (short) 3);
    private static final int __UNAVAILABLE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public String sid;
    public Device device;
    /**
     * Defaults to false, but write does not send that default until setUnavailable or read marks
     * the field present.
     */
    public boolean unavailable;

    public DescriptionFilter() {
    }

    /**
     * Leaves unavailable unset, so writing the result sends only the id and the device; a null
     * device is simply left out.
     */
    public DescriptionFilter(String sid, Device device) {
        this();
        this.sid = sid;
        this.device = device;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isSetSid() {
        return this.sid != null;
    }

    public void unsetSid() {
        this.sid = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public boolean isUnavailable() {
        return this.unavailable;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        this.__isset_vector[__UNAVAILABLE_ISSET_ID] = true;
    }

    public boolean isSetUnavailable() {
        return this.__isset_vector[__UNAVAILABLE_ISSET_ID];
    }

    /**
     * Clears only the flag; isUnavailable still returns the last value set.
     */
    public void unsetUnavailable() {
        this.__isset_vector[__UNAVAILABLE_ISSET_ID] = false;
    }

    public boolean equals(Object that) {
        if (that instanceof DescriptionFilter) {
            return equals((DescriptionFilter) that);
        }
        return false;
    }

    /**
     * An unset unavailable differs from one set to false. For example, a filter built by the
     * two-argument constructor is unequal to an otherwise identical filter after
     * setUnavailable(false) is called on it.
     */
    public boolean equals(DescriptionFilter that) {
        if (that == null) {
            return false;
        }
        boolean this_present_sid = this.sid != null;
        boolean that_present_sid = that.sid != null;
        if (this_present_sid || that_present_sid) {
            if (!this_present_sid || !that_present_sid || !this.sid.equals(that.sid)) {
                return false;
            }
        }
        boolean this_present_device = this.device != null;
        boolean that_present_device = that.device != null;
        if (this_present_device || that_present_device) {
            if (!this_present_device || !that_present_device || !this.device.equals(that.device)) {
                return false;
            }
        }
        boolean this_present_unavailable = this.__isset_vector[__UNAVAILABLE_ISSET_ID];
        boolean that_present_unavailable = that.__isset_vector[__UNAVAILABLE_ISSET_ID];
        if (this_present_unavailable || that_present_unavailable) {
            if (!this_present_unavailable || !that_present_unavailable || this.unavailable != that.unavailable) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mixes in each presence flag ahead of its value, so objects that equals treats as equal get
     * the same hash. For example, two filters with only sid set, to the same string, hash alike.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sid = this.sid != null;
        builder.append(present_sid);
        if (present_sid) {
            builder.append(this.sid);
        }
        boolean present_device = this.device != null;
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }
        boolean present_unavailable = this.__isset_vector[__UNAVAILABLE_ISSET_ID];
        builder.append(present_unavailable);
        if (present_unavailable) {
            builder.append(this.unavailable);
        }
        return builder.toHashCode();
    }

    /**
     * Skips unknown ids and fields with the wrong type code. Fields not in the stream keep their
     * current values, so only a new object ends up holding just what was received.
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
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sid = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.device = new Device();
                    this.device.read(iprot);
                    break;
                case (short) 3:
                    if (field.type != (byte) 2) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The flag is set along with the value, so an incoming false is kept as
                    // present and is sent again by the next write.
                    this.unavailable = iprot.readBool();
                    this.__isset_vector[__UNAVAILABLE_ISSET_ID] = true;
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void validate() {
    }

    /**
     * Writes sid, device and unavailable in id order, each only when present, then the stop field.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DescriptionFilter"));
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[__UNAVAILABLE_ISSET_ID]) {
            oprot.writeFieldBegin(UNAVAILABLE_FIELD_DESC);
            oprot.writeBool(this.unavailable);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints unavailable as false when it is unset.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("DescriptionFilter(");
        sb.append("sid:").append(this.sid);
        sb.append(", device:").append(this.device);
        sb.append(", unavailable:").append(this.unavailable);
        return sb.append(")").toString();
    }
}
