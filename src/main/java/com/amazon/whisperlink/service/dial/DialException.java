/*
 * Carries an error kind and a message both as a Java exception and as a Thrift struct, so the same
 * object can be thrown locally and sent through a protocol. read loops over tagged fields until
 * the stop marker, and write sends each non-null field. Equality, hashing and ordering treat a
 * null field as absent and compare values only when both sides have them. Neither field is
 * required.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class DialException extends Exception implements TSerializable, Serializable {
    /**
     * error is field 1 with Thrift type I32 (8) and message is field 2 with type STRING (11); read
     * matches on these same ids and types.
     */
    private static final TField ERROR_FIELD_DESC = new TField("error", (byte) 8, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 2);
    public DialError error;
    public String message;

    public DialException() {
    }

    /**
     * The message goes only into the Thrift field, not into Exception's constructor; getMessage is
     * overridden to return that field.
     */
    public DialException(DialError error, String message) {
        this();
        this.error = error;
        this.message = message;
    }

    /**
     * Copies only error and message. The new exception gets its own stack trace from construction,
     * and it carries no cause from other.
     */
    public DialException(DialException other) {
        DialError dialError = other.error;
        if (dialError != null) {
            this.error = dialError;
        }
        if (other.message != null) {
            this.message = other.message;
        }
    }

    public DialException deepCopy() {
        return new DialException(this);
    }

    /**
     * Resets both fields to absent, the same state the no-argument constructor produces.
     */
    public void clear() {
        this.error = null;
        this.message = null;
    }

    public DialError getError() {
        return this.error;
    }

    public void setError(DialError error) {
        this.error = error;
    }

    public void unsetError() {
        this.error = null;
    }

    public boolean isSetError() {
        return this.error != null;
    }

    /**
     * Passing true does nothing; only false changes the field, by clearing it.
     */
    public void setErrorIsSet(boolean value) {
        if (!value) {
            this.error = null;
        }
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DialException) {
            return equals((DialException) that);
        }
        return false;
    }

    /**
     * Both sides must be absent, or both present and equal, for each field. error is compared by
     * identity through the enum's default equals, which works because lookups return the shared
     * constants.
     */
    public boolean equals(DialException that) {
        if (that == null) {
            return false;
        }
        boolean this_present_error = this.error != null;
        boolean that_present_error = that.error != null;
        if (this_present_error || that_present_error) {
            if (!this_present_error || !that_present_error) {
                return false;
            }
            if (!this.error.equals(that.error)) {
                return false;
            }
        }
        boolean this_present_message = this.message != null;
        boolean that_present_message = that.message != null;
        if (this_present_message || that_present_message) {
            if (!this_present_message || !that_present_message) {
                return false;
            }
            if (!this.message.equals(that.message)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_error = this.error != null;
        builder.append(present_error);
        if (present_error) {
            builder.append(this.error.getValue());
        }
        boolean present_message = this.message != null;
        builder.append(present_message);
        if (present_message) {
            builder.append(this.message);
        }
        return builder.build();
    }

    /**
     * When the classes differ, the result orders by class name; otherwise it compares presence and
     * then value, field by field. error is ordered by its integer, so INTERNAL (0) sorts before
     * BAD_RESPONSE (2). A null argument throws NullPointerException.
     */
    public int compareTo(Object otherObject) {
        int lastComparison;
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        DialException other = (DialException) otherObject;
        int lastComparison2 = TBaseHelper.compareTo(this.error != null, other.error != null);
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (this.error != null && (lastComparison2 = TBaseHelper.compareTo(this.error.getValue(), other.error.getValue())) != 0) {
            return lastComparison2;
        }
        int lastComparison3 = TBaseHelper.compareTo(this.message != null, other.message != null);
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (this.message == null || (lastComparison = TBaseHelper.compareTo(this.message, other.message)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        TField __field = iprot.readFieldBegin();
        while (__field.type != 0) {
            switch (__field.id) {
                case 1:
                    if (__field.type == 8) {
                        this.error = DialError.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                case 2:
                    if (__field.type == 11) {
                        this.message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            iprot.readFieldEnd();
            __field = iprot.readFieldBegin();
        }
        iprot.readStructEnd();
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DialException"));
        if (this.error != null) {
            oprot.writeFieldBegin(ERROR_FIELD_DESC);
            oprot.writeI32(this.error.getValue());
            oprot.writeFieldEnd();
        }
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DialException(");
        sb.append("error:");
        if (this.error == null) {
            sb.append("null");
        } else {
            sb.append(this.error);
        }
        sb.append(", ");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write accept either field being absent.
     */
    public void validate() {
    }
}
