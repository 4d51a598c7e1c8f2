/*
 * Holds one endpoint of a device and moves it to and from a Thrift protocol stream: IPv4 and IPv6
 * addresses, a hardware address, a URI, and an unsecure and a secure port. A string field counts
 * as absent when it is null. The two int ports can never be null, so a two-slot boolean vector
 * records whether each port was set. equals, hashCode, compareTo and write all check that vector
 * rather than the int value. read and write use the numeric ids in the field descriptors, and
 * those ids must stay stable for peers to understand each other.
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

/** One way to reach a device: its addresses and the unsecure and secure ports. */
public class Route implements TSerializable, Serializable, Comparable<Route> {
    /**
     * Type code 11 is Thrift's string type and 8 is its 32-bit integer type; the id in each
     * descriptor is what read matches on.
     */
    private static final TField IPV4_FIELD_DESC = new TField("ipv4", (byte) 11, (short) 1);
    private static final TField IPV6_FIELD_DESC = new TField("ipv6", (byte) 11, (short) 2);
    private static final TField HARDWARE_ADDR_FIELD_DESC = new TField("hardwareAddr", (byte) 11, (short) 3);
    private static final TField URI_FIELD_DESC = new TField("uri", (byte) 11, (short) 4);
    private static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", (byte) 8, (short) 5);
    private static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", (byte) 8, (short) 6);
    /**
     * Slot indexes into __isset_vector; they must stay distinct and below the vector's length of
     * 2.
     */
    private static final int __UNSECURE_PORT_ISSET_ID = 0;
    private static final int __SECURE_PORT_ISSET_ID = 1;
    /**
     * Array slots start as false, so a new Route has both ports unset even though the ints read 0.
     */
    private boolean[] __isset_vector = new boolean[2];
    public String ipv4;
    public String ipv6;
    public String hardwareAddr;
    public String uri;
    public int unsecurePort;
    public int securePort;

    public Route() {
    }

    /**
     * Copying the presence flags is what keeps the copy's ports counted as set; without it the
     * copy would drop both ports from equals and write. other must not be null.
     */
    public Route(Route other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.ipv4 = other.ipv4;
        this.ipv6 = other.ipv6;
        this.hardwareAddr = other.hardwareAddr;
        this.uri = other.uri;
        this.unsecurePort = other.unsecurePort;
        this.securePort = other.securePort;
    }

    public Route deepCopy() {
        return new Route(this);
    }

    public String getIpv4() {
        return this.ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public boolean isSetIpv4() {
        return this.ipv4 != null;
    }

    public void unsetIpv4() {
        this.ipv4 = null;
    }

    public String getIpv6() {
        return this.ipv6;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public boolean isSetIpv6() {
        return this.ipv6 != null;
    }

    public void unsetIpv6() {
        this.ipv6 = null;
    }

    public String getHardwareAddr() {
        return this.hardwareAddr;
    }

    public void setHardwareAddr(String hardwareAddr) {
        this.hardwareAddr = hardwareAddr;
    }

    public boolean isSetHardwareAddr() {
        return this.hardwareAddr != null;
    }

    public void unsetHardwareAddr() {
        this.hardwareAddr = null;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    public void unsetUri() {
        this.uri = null;
    }

    public int getUnsecurePort() {
        return this.unsecurePort;
    }

    /**
     * Storing a value also marks the port as set, so 0 becomes a real, written port instead of
     * "unset".
     */
    public void setUnsecurePort(int unsecurePort) {
        this.unsecurePort = unsecurePort;
        this.__isset_vector[__UNSECURE_PORT_ISSET_ID] = true;
    }

    public boolean isSetUnsecurePort() {
        return this.__isset_vector[__UNSECURE_PORT_ISSET_ID];
    }

    /**
     * Only the flag is cleared. For example, after setUnsecurePort(4000) then unsetUnsecurePort(),
     * isSetUnsecurePort() is false but getUnsecurePort() still returns 4000.
     */
    public void unsetUnsecurePort() {
        this.__isset_vector[__UNSECURE_PORT_ISSET_ID] = false;
    }

    public int getSecurePort() {
        return this.securePort;
    }

    public void setSecurePort(int securePort) {
        this.securePort = securePort;
        this.__isset_vector[__SECURE_PORT_ISSET_ID] = true;
    }

    public boolean isSetSecurePort() {
        return this.__isset_vector[__SECURE_PORT_ISSET_ID];
    }

    public void unsetSecurePort() {
        this.__isset_vector[__SECURE_PORT_ISSET_ID] = false;
    }

    /**
     * null and non-Route arguments fail instanceof and return false.
     */
    public boolean equals(Object that) {
        if (that instanceof Route) {
            return equals((Route) that);
        }
        return false;
    }

    /**
     * Each string field must be absent on both sides or equal on both. For the ports, the flags
     * decide presence: two Routes whose unsecure ports are unset but hold 5 and 9 still compare
     * equal, because an unset port's int is never looked at.
     */
    public boolean equals(Route that) {
        if (that == null) {
            return false;
        }
        boolean this_present_ipv4 = this.ipv4 != null;
        boolean that_present_ipv4 = that.ipv4 != null;
        if (this_present_ipv4 || that_present_ipv4) {
            if (!this_present_ipv4 || !that_present_ipv4 || !this.ipv4.equals(that.ipv4)) {
                return false;
            }
        }
        boolean this_present_ipv6 = this.ipv6 != null;
        boolean that_present_ipv6 = that.ipv6 != null;
        if (this_present_ipv6 || that_present_ipv6) {
            if (!this_present_ipv6 || !that_present_ipv6 || !this.ipv6.equals(that.ipv6)) {
                return false;
            }
        }
        boolean this_present_hardwareAddr = this.hardwareAddr != null;
        boolean that_present_hardwareAddr = that.hardwareAddr != null;
        if (this_present_hardwareAddr || that_present_hardwareAddr) {
            if (!this_present_hardwareAddr || !that_present_hardwareAddr || !this.hardwareAddr.equals(that.hardwareAddr)) {
                return false;
            }
        }
        boolean this_present_uri = this.uri != null;
        boolean that_present_uri = that.uri != null;
        if (this_present_uri || that_present_uri) {
            if (!this_present_uri || !that_present_uri || !this.uri.equals(that.uri)) {
                return false;
            }
        }
        boolean this_present_unsecurePort = this.__isset_vector[__UNSECURE_PORT_ISSET_ID];
        boolean that_present_unsecurePort = that.__isset_vector[__UNSECURE_PORT_ISSET_ID];
        if (this_present_unsecurePort || that_present_unsecurePort) {
            if (!this_present_unsecurePort || !that_present_unsecurePort || this.unsecurePort != that.unsecurePort) {
                return false;
            }
        }
        boolean this_present_securePort = this.__isset_vector[__SECURE_PORT_ISSET_ID];
        boolean that_present_securePort = that.__isset_vector[__SECURE_PORT_ISSET_ID];
        if (this_present_securePort || that_present_securePort) {
            if (!this_present_securePort || !that_present_securePort || this.securePort != that.securePort) {
                return false;
            }
        }
        return true;
    }

    /**
     * Presence flags are appended before each value, and a port's int is included only when its
     * flag is set. This matches equals, so Routes that differ only in an unset port's stale value
     * hash the same.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_ipv4 = this.ipv4 != null;
        builder.append(present_ipv4);
        if (present_ipv4) {
            builder.append(this.ipv4);
        }
        boolean present_ipv6 = this.ipv6 != null;
        builder.append(present_ipv6);
        if (present_ipv6) {
            builder.append(this.ipv6);
        }
        boolean present_hardwareAddr = this.hardwareAddr != null;
        builder.append(present_hardwareAddr);
        if (present_hardwareAddr) {
            builder.append(this.hardwareAddr);
        }
        boolean present_uri = this.uri != null;
        builder.append(present_uri);
        if (present_uri) {
            builder.append(this.uri);
        }
        boolean present_unsecurePort = this.__isset_vector[__UNSECURE_PORT_ISSET_ID];
        builder.append(present_unsecurePort);
        if (present_unsecurePort) {
            builder.append(this.unsecurePort);
        }
        boolean present_securePort = this.__isset_vector[__SECURE_PORT_ISSET_ID];
        builder.append(present_securePort);
        if (present_securePort) {
            builder.append(this.securePort);
        }
        return builder.toHashCode();
    }

    /**
     * Orders field by field in id order, and the first difference decides the result; other must
     * not be null. For each field the presence booleans are compared first, false before true, so
     * a Route lacking the field sorts ahead of one that has it.
     */
    public int compareTo(Route other) {
        int lastComparison;
        lastComparison = TBaseHelper.compareTo(this.ipv4 != null, other.ipv4 != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.ipv4 != null && (lastComparison = TBaseHelper.compareTo(this.ipv4, other.ipv4)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.ipv6 != null, other.ipv6 != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.ipv6 != null && (lastComparison = TBaseHelper.compareTo(this.ipv6, other.ipv6)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.hardwareAddr != null, other.hardwareAddr != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.hardwareAddr != null && (lastComparison = TBaseHelper.compareTo(this.hardwareAddr, other.hardwareAddr)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.uri != null, other.uri != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.uri != null && (lastComparison = TBaseHelper.compareTo(this.uri, other.uri)) != 0) {
            return lastComparison;
        }
        // Port presence comes from the flags, not the ints. The value comparison that follows runs
        // only when both sides are flagged.
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__UNSECURE_PORT_ISSET_ID], other.__isset_vector[__UNSECURE_PORT_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__UNSECURE_PORT_ISSET_ID] && (lastComparison = TBaseHelper.compareTo(this.unsecurePort, other.unsecurePort)) != 0) {
            return lastComparison;
        }
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__SECURE_PORT_ISSET_ID], other.__isset_vector[__SECURE_PORT_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__SECURE_PORT_ISSET_ID] && (lastComparison = TBaseHelper.compareTo(this.securePort, other.securePort)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    /**
     * Reads field headers until type 0, the stop marker. It does not clear fields or flags first,
     * so fields the stream leaves out keep their earlier values and flags. An id that is repeated
     * keeps its last value.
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
            // A wrong type on a known id and any unknown id are both skipped without error, so
            // data carrying extra or changed fields can still be read.
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.ipv4 = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.ipv6 = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.hardwareAddr = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.uri = iprot.readString();
                    break;
                case (short) 5:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The flag is set together with the value; without it, write would leave out
                    // the port and equals would ignore it.
                    this.unsecurePort = iprot.readI32();
                    this.__isset_vector[__UNSECURE_PORT_ISSET_ID] = true;
                    break;
                case (short) 6:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.securePort = iprot.readI32();
                    this.__isset_vector[__SECURE_PORT_ISSET_ID] = true;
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
     * Writes the strings that are non-null and the ports whose flags are set, so a flagged port of
     * 0 is still written. writeFieldStop ends the struct for the reader.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("Route"));
        if (this.ipv4 != null) {
            oprot.writeFieldBegin(IPV4_FIELD_DESC);
            oprot.writeString(this.ipv4);
            oprot.writeFieldEnd();
        }
        if (this.ipv6 != null) {
            oprot.writeFieldBegin(IPV6_FIELD_DESC);
            oprot.writeString(this.ipv6);
            oprot.writeFieldEnd();
        }
        if (this.hardwareAddr != null) {
            oprot.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
            oprot.writeString(this.hardwareAddr);
            oprot.writeFieldEnd();
        }
        if (this.uri != null) {
            oprot.writeFieldBegin(URI_FIELD_DESC);
            oprot.writeString(this.uri);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[__UNSECURE_PORT_ISSET_ID]) {
            oprot.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
            oprot.writeI32(this.unsecurePort);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[__SECURE_PORT_ISSET_ID]) {
            oprot.writeFieldBegin(SECURE_PORT_FIELD_DESC);
            oprot.writeI32(this.securePort);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The ports print as their raw ints whatever their flags say, so an unset port shows 0 or a
     * value left over from before it was unset.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Route(");
        sb.append("ipv4:").append(this.ipv4);
        sb.append(", ipv6:").append(this.ipv6);
        sb.append(", hardwareAddr:").append(this.hardwareAddr);
        sb.append(", uri:").append(this.uri);
        sb.append(", unsecurePort:").append(this.unsecurePort);
        sb.append(", securePort:").append(this.securePort);
        return sb.append(")").toString();
    }
}
