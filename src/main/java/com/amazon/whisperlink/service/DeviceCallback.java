/*
 * Names a device and a callback service description, plus two optional strings for a channel id
 * and connection info, and moves them to and from a Thrift protocol stream. Every field is a
 * reference, so a field is present when it is non-null, and there is no isset flag array. A copy
 * constructor and deepCopy rebuild the Device and the Description through their own copy
 * constructors, so a copy holds its own instances of those two objects. equals, hashCode, read and
 * write all follow the same null-based presence, field by field.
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

/** A callback service on a device, the address a caller answers to. */
public class DeviceCallback implements TSerializable, Serializable {
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    private static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("callbackService", (byte) 12, (short) 2);
    private static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("commChannelId", (byte) 11, (short) 3);
    /**
     * read switches on these field ids and type codes; data written under different ids is skipped
     * on read.
     */
    private static final TField CONN_INFO_FIELD_DESC = new TField("connInfo", (byte) 11, (short) 4);
    public Device device;
    public Description callbackService;
    public String commChannelId;
    public String connInfo;

    public DeviceCallback() {
    }

    /**
     * Sets only device and callbackService; the channel id and connection info stay null and are
     * not written.
     */
    public DeviceCallback(Device device, Description callbackService) {
        this();
        this.device = device;
        this.callbackService = callbackService;
    }

    /**
     * A null device or service in other stays null in the copy. The two strings are shared, which
     * causes no trouble because strings cannot change. other itself must not be null.
     */
    public DeviceCallback(DeviceCallback other) {
        if (other.device != null) {
            this.device = new Device(other.device);
        }
        if (other.callbackService != null) {
            this.callbackService = new Description(other.callbackService);
        }
        this.commChannelId = other.commChannelId;
        this.connInfo = other.connInfo;
    }

    /**
     * Same result as the copy constructor.
     */
    public DeviceCallback deepCopy() {
        return new DeviceCallback(this);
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

    public Description getCallbackService() {
        return this.callbackService;
    }

    public void setCallbackService(Description callbackService) {
        this.callbackService = callbackService;
    }

    public boolean isSetCallbackService() {
        return this.callbackService != null;
    }

    public void unsetCallbackService() {
        this.callbackService = null;
    }

    public String getCommChannelId() {
        return this.commChannelId;
    }

    public void setCommChannelId(String commChannelId) {
        this.commChannelId = commChannelId;
    }

    public boolean isSetCommChannelId() {
        return this.commChannelId != null;
    }

    public void unsetCommChannelId() {
        this.commChannelId = null;
    }

    public String getConnInfo() {
        return this.connInfo;
    }

    public void setConnInfo(String connInfo) {
        this.connInfo = connInfo;
    }

    public boolean isSetConnInfo() {
        return this.connInfo != null;
    }

    public void unsetConnInfo() {
        this.connInfo = null;
    }

    public boolean equals(Object that) {
        if (that instanceof DeviceCallback) {
            return equals((DeviceCallback) that);
        }
        return false;
    }

    /**
     * Each field must be null on both sides or equal on both. For example, two callbacks that
     * differ only in commChannelId, null on one side and an empty string on the other, are
     * unequal.
     */
    public boolean equals(DeviceCallback that) {
        if (that == null) {
            return false;
        }
        boolean this_present_device = this.device != null;
        boolean that_present_device = that.device != null;
        if (this_present_device || that_present_device) {
            if (!this_present_device || !that_present_device || !this.device.equals(that.device)) {
                return false;
            }
        }
        boolean this_present_callbackService = this.callbackService != null;
        boolean that_present_callbackService = that.callbackService != null;
        if (this_present_callbackService || that_present_callbackService) {
            if (!this_present_callbackService || !that_present_callbackService || !this.callbackService.equals(that.callbackService)) {
                return false;
            }
        }
        boolean this_present_commChannelId = this.commChannelId != null;
        boolean that_present_commChannelId = that.commChannelId != null;
        if (this_present_commChannelId || that_present_commChannelId) {
            if (!this_present_commChannelId || !that_present_commChannelId || !this.commChannelId.equals(that.commChannelId)) {
                return false;
            }
        }
        boolean this_present_connInfo = this.connInfo != null;
        boolean that_present_connInfo = that.connInfo != null;
        if (this_present_connInfo || that_present_connInfo) {
            if (!this_present_connInfo || !that_present_connInfo || !this.connInfo.equals(that.connInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each presence flag before its value, which keeps hashes in step with equals, since
     * equals treats a null field and a set field as different.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_device = this.device != null;
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }
        boolean present_callbackService = this.callbackService != null;
        builder.append(present_callbackService);
        if (present_callbackService) {
            builder.append(this.callbackService);
        }
        boolean present_commChannelId = this.commChannelId != null;
        builder.append(present_commChannelId);
        if (present_commChannelId) {
            builder.append(this.commChannelId);
        }
        boolean present_connInfo = this.connInfo != null;
        builder.append(present_connInfo);
        if (present_connInfo) {
            builder.append(this.connInfo);
        }
        return builder.toHashCode();
    }

    /**
     * Loops over fields until the type-0 stop marker. It reads ids 1 and 2 as nested structs and
     * ids 3 and 4 as strings. Other ids, or fields with mismatched types, are skipped. Fields not
     * present in the stream keep their current values.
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
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh Device is made before the nested read, so the read never writes into
                    // an instance that was passed in through setDevice or the constructor.
                    this.device = new Device();
                    this.device.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.callbackService = new Description();
                    this.callbackService.read(iprot);
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.commChannelId = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.connInfo = iprot.readString();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Makes no checks, so a callback with no device or service still reads and writes.
     */
    public void validate() {
    }

    /**
     * Null fields are left out, so a reader sees them as absent. Fields go out in id order,
     * followed by the stop field that ends the reader's loop.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DeviceCallback"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.commChannelId != null) {
            oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
            oprot.writeString(this.commChannelId);
            oprot.writeFieldEnd();
        }
        if (this.connInfo != null) {
            oprot.writeFieldBegin(CONN_INFO_FIELD_DESC);
            oprot.writeString(this.connInfo);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The nested device and service print through their own toString, and null fields print as
     * null.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("DeviceCallback(");
        sb.append("device:").append(this.device);
        sb.append(", callbackService:").append(this.callbackService);
        sb.append(", commChannelId:").append(this.commChannelId);
        sb.append(", connInfo:").append(this.connInfo);
        return sb.append(")").toString();
    }
}
