/*
 * Pairs a Device with a list of service descriptions and moves them to and from a Thrift protocol
 * stream; the list is sent as a count followed by that many nested structs. Each field is present
 * when it is non-null. equals and hashCode follow that rule, and they compare the list element by
 * element, in order.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/** A device with the services it offers. */
public class DeviceServices implements TSerializable, Serializable {
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    private static final TField SERVICES_FIELD_DESC = new TField("services", (byte) 15, (short) 2);
    public Device device;
    /**
     * The constructor and setter store the given list by reference, so later changes to the
     * caller's list show up here and in what write sends.
     */
    public List<Description> services;

    public DeviceServices() {
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public DeviceServices(Device device, List<Description> services) {
        this();
        this.device = device;
        this.services = services;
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

    public List<Description> getServices() {
        return this.services;
    }

    public void setServices(List<Description> services) {
        this.services = services;
    }

    public boolean isSetServices() {
        return this.services != null;
    }

    public void unsetServices() {
        this.services = null;
    }

    public boolean equals(Object that) {
        if (that instanceof DeviceServices) {
            return equals((DeviceServices) that);
        }
        return false;
    }

    /**
     * Lists match only with the same elements in the same order, so [a, b] and [b, a] are unequal,
     * and an empty list is unequal to a null one.
     */
    public boolean equals(DeviceServices that) {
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
        boolean this_present_services = this.services != null;
        boolean that_present_services = that.services != null;
        if (this_present_services || that_present_services) {
            if (!this_present_services || !that_present_services || !this.services.equals(that.services)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the list's own hash, which depends on element order, as equals does.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_device = this.device != null;
        builder.append(present_device);
        if (present_device) {
            builder.append(this.device);
        }
        boolean present_services = this.services != null;
        builder.append(present_services);
        if (present_services) {
            builder.append(this.services);
        }
        return builder.toHashCode();
    }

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
                    this.device = new Device();
                    this.device.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The count from the list header sizes the ArrayList and drives the loop, so
                    // exactly that many Description structs are read. A count of 0 gives an empty
                    // list rather than null, so the field still counts as present.
                    TList list = iprot.readListBegin();
                    this.services = new ArrayList<Description>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        Description element = new Description();
                        element.read(iprot);
                        this.services.add(element);
                    }
                    iprot.readListEnd();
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
     * Each element is written through its own write, so the list must not hold null entries. An
     * empty list is still written, as a header with a count of 0.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DeviceServices"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            // The header records the element type and the current size, which read uses to know
            // how many elements follow, so the list must not change size while it is being
            // written.
            oprot.writeListBegin(new TList((byte) 12, this.services.size()));
            for (Description element : this.services) {
                element.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints the whole list through its toString, which can be long when a device offers many
     * services.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("DeviceServices(");
        sb.append("device:").append(this.device);
        sb.append(", services:").append(this.services);
        return sb.append(")").toString();
    }
}
