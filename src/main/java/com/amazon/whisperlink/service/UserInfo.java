/*
 * A Thrift struct with no fields: read consumes and drops whatever fields arrive until the stop
 * marker, and write emits an empty struct. With no state to compare, equals treats any two
 * instances as equal and hashCode gives all of them one value, which keeps the two consistent.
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

/** The current user of a device (getCurrentUserInfo); no field is read or written by its callers. */
public class UserInfo implements TSerializable, Serializable {

    public UserInfo() {
    }

    public boolean equals(Object that) {
        if (that instanceof UserInfo) {
            return equals((UserInfo) that);
        }
        return false;
    }

    public boolean equals(UserInfo that) {
        if (that == null) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        return builder.toHashCode();
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker write emits; validate checks nothing, so an empty struct
            // is valid.
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                default:
                    // No field id is known, so every field is skipped whole and a sender with more
                    // fields can still be read.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void validate() {
    }

    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("UserInfo"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("UserInfo(");
        return sb.append(")").toString();
    }
}
