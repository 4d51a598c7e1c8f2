/*
 * Holds the two Device ends of a connection, a services hash string and an optional int version,
 * and moves them to and from a Thrift protocol stream. read fills the fields from a stream, and
 * write sends only the fields that are present, so an object keeps its presence state when written
 * and read back. The three reference fields count as present when they are non-null. The int
 * version cannot be null, so its presence is a flag in __isset_vector. equals and hashCode both go
 * by that presence state, so two objects that lack the same fields can still be equal.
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

/** Both ends of a connection and the hash of the source device services. */
public class ConnectionInfo implements TSerializable, Serializable {
    /**
     * Each descriptor gives the name, wire type code and id a field is written with. read matches
     * incoming ids 1 to 4 against these same ids and type codes, so changing one here stops
     * streams written with the old value from being read into that field.
     */
    private static final TField SOURCE_FIELD_DESC = new TField("source", (byte) 12, (short) 1);
    private static final TField DESTINATION_FIELD_DESC = new TField("destination", (byte) 12, (short) 2);
    private static final TField SOURCE_SERVICES_HASH_FIELD_DESC = new TField("sourceServicesHash", (byte) 11, (short) 3);
    private static final TField CONNECTION_INFO_VERSION_FIELD_DESC = new TField("connectionInfoVersion", (byte) 8, (short) 4);
    /**
     * Index of the version's flag in __isset_vector; the array has one slot because the version is
     * the only primitive field.
     */
    private static final int __CONNECTION_INFO_VERSION_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public Device source;
    public Device destination;
    public String sourceServicesHash;
    /**
     * Meaningful only while isSetConnectionInfoVersion is true; write skips it otherwise, even
     * when it holds a nonzero value.
     */
    public int connectionInfoVersion;

    public ConnectionInfo() {
    }

    public Device getSource() {
        return this.source;
    }

    public void setSource(Device source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void unsetSource() {
        this.source = null;
    }

    public Device getDestination() {
        return this.destination;
    }

    public void setDestination(Device destination) {
        this.destination = destination;
    }

    public boolean isSetDestination() {
        return this.destination != null;
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public String getSourceServicesHash() {
        return this.sourceServicesHash;
    }

    public void setSourceServicesHash(String sourceServicesHash) {
        this.sourceServicesHash = sourceServicesHash;
    }

    public boolean isSetSourceServicesHash() {
        return this.sourceServicesHash != null;
    }

    public void unsetSourceServicesHash() {
        this.sourceServicesHash = null;
    }

    public int getConnectionInfoVersion() {
        return this.connectionInfoVersion;
    }

    /**
     * Any value, including 0, marks the version present, so write will send it.
     */
    public void setConnectionInfoVersion(int connectionInfoVersion) {
        this.connectionInfoVersion = connectionInfoVersion;
        this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID] = true;
    }

    public boolean isSetConnectionInfoVersion() {
        return this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID];
    }

    /**
     * Clears only the flag. The old int stays in the field and toString still prints it, but
     * equals, hashCode and write ignore it.
     */
    public void unsetConnectionInfoVersion() {
        this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID] = false;
    }

    public boolean equals(Object that) {
        if (that instanceof ConnectionInfo) {
            return equals((ConnectionInfo) that);
        }
        return false;
    }

    /**
     * A field missing on both sides counts as a match, a field present on only one side makes the
     * objects unequal, and fields present on both sides are compared by value. For example, a
     * version set to 0 on one side and left unset on the other is unequal, though both fields hold
     * 0.
     */
    public boolean equals(ConnectionInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_source = this.source != null;
        boolean that_present_source = that.source != null;
        if (this_present_source || that_present_source) {
            if (!this_present_source || !that_present_source || !this.source.equals(that.source)) {
                return false;
            }
        }
        boolean this_present_destination = this.destination != null;
        boolean that_present_destination = that.destination != null;
        if (this_present_destination || that_present_destination) {
            if (!this_present_destination || !that_present_destination || !this.destination.equals(that.destination)) {
                return false;
            }
        }
        boolean this_present_sourceServicesHash = this.sourceServicesHash != null;
        boolean that_present_sourceServicesHash = that.sourceServicesHash != null;
        if (this_present_sourceServicesHash || that_present_sourceServicesHash) {
            if (!this_present_sourceServicesHash || !that_present_sourceServicesHash || !this.sourceServicesHash.equals(that.sourceServicesHash)) {
                return false;
            }
        }
        boolean this_present_connectionInfoVersion = this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID];
        boolean that_present_connectionInfoVersion = that.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID];
        if (this_present_connectionInfoVersion || that_present_connectionInfoVersion) {
            if (!this_present_connectionInfoVersion || !that_present_connectionInfoVersion || this.connectionInfoVersion != that.connectionInfoVersion) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each field's presence flag before its value, so an unset version and a version of 0
     * hash differently, just as equals tells them apart.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_source = this.source != null;
        builder.append(present_source);
        if (present_source) {
            builder.append(this.source);
        }
        boolean present_destination = this.destination != null;
        builder.append(present_destination);
        if (present_destination) {
            builder.append(this.destination);
        }
        boolean present_sourceServicesHash = this.sourceServicesHash != null;
        builder.append(present_sourceServicesHash);
        if (present_sourceServicesHash) {
            builder.append(this.sourceServicesHash);
        }
        boolean present_connectionInfoVersion = this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID];
        builder.append(present_connectionInfoVersion);
        if (present_connectionInfoVersion) {
            builder.append(this.connectionInfoVersion);
        }
        return builder.toHashCode();
    }

    /**
     * Reads fields in whatever order the stream gives them, until the stop field. A field with an
     * unknown id, or with a type code that differs from its descriptor, is skipped instead of
     * failing the read. A field absent from the stream keeps the value this object already had, so
     * reading into a fresh object is what gives a result holding only the received fields.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write places at the end of each struct.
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
                    // A new Device is built each time a source field is read, so a repeated field
                    // replaces the earlier one instead of merging into it.
                    this.source = new Device();
                    this.source.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.destination = new Device();
                    this.destination.read(iprot);
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sourceServicesHash = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The flag is set only after the int is read, so a skipped or mistyped version
                    // field leaves the version unset.
                    this.connectionInfoVersion = iprot.readI32();
                    this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID] = true;
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each field, whether read or skipped, must be closed before the next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Makes no checks, so read and write accept an object with any or all fields missing.
     */
    public void validate() {
    }

    /**
     * Fields go out in id order, and null fields are left out entirely, so a reader cannot tell a
     * null from a field it never received. The closing stop field is what ends the read loop on
     * the other side.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ConnectionInfo"));
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            this.source.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.destination != null) {
            oprot.writeFieldBegin(DESTINATION_FIELD_DESC);
            this.destination.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.sourceServicesHash != null) {
            oprot.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);
            oprot.writeString(this.sourceServicesHash);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[__CONNECTION_INFO_VERSION_ISSET_ID]) {
            oprot.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);
            oprot.writeI32(this.connectionInfoVersion);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints the version even when it is unset, so a printed 0 may mean either absent or zero.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ConnectionInfo(");
        sb.append("source:").append(this.source);
        sb.append(", destination:").append(this.destination);
        sb.append(", sourceServicesHash:").append(this.sourceServicesHash);
        sb.append(", connectionInfoVersion:").append(this.connectionInfoVersion);
        return sb.append(")").toString();
    }
}
