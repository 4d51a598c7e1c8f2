/*
 * An exception that is also a Thrift struct with one optional string field, message, so a player
 * error can be written to the wire and rebuilt from it. The text lives in the public message
 * field, and getMessage returns that field in place of Throwable's own detail message, so the
 * no-argument constructor leaves getMessage null. equals and hashCode both depend on message
 * alone, with two null messages counting as equal.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/** The error a SimplePlayer call reports. */
public class SimplePlayerException extends Exception implements TSerializable, Serializable {
    private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 1);
    public String message;

    public SimplePlayerException() {
    }

    public SimplePlayerException(String message) {
        this();
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Tells an unset message apart; the wire form omits the field exactly when this is false.
     */
    public boolean isSetMessage() {
        return this.message != null;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean equals(Object that) {
        if (that instanceof SimplePlayerException) {
            return equals((SimplePlayerException) that);
        }
        return false;
    }

    public boolean equals(SimplePlayerException that) {
        if (that == null) {
            return false;
        }
        boolean this_present_message = this.message != null;
        boolean that_present_message = that.message != null;
        // Two nulls are equal; one null against a set message, or two different strings, is not.
        // Example: null against "x" gives false.
        if (this_present_message || that_present_message) {
            if (!this_present_message || !that_present_message || !this.message.equals(that.message)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_message = this.message != null;
        // The presence flag is appended first, so a null message and a set one feed the builder
        // different input, in line with equals.
        builder.append(present_message);
        if (present_message) {
            builder.append(this.message);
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
                    // A field 1 of a non-string type is skipped, leaving message as it was before
                    // read.
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.message = iprot.readString();
                    break;
                default:
                    // Unknown ids are skipped whole, so a sender with extra fields can still be
                    // read.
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
        oprot.writeStructBegin(new TStruct("SimplePlayerException"));
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("SimplePlayerException(");
        sb.append("message:").append(this.message);
        return sb.append(")").toString();
    }
}
