/*
 * Holds an authorization outcome code and an integer access level, and moves them to and from a
 * Thrift protocol. read fills the fields from a stream of tagged fields, skipping unknown ids and
 * mistyped fields, and write emits only the fields that are present, so a value survives a round
 * trip only when it is set. Presence for the code is its non-null state, while the primitive level
 * keeps a separate flag in a boolean vector. equals and hashCode both check presence first and
 * values second, which keeps them consistent with each other.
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

/** The outcome of an authorization check and the highest access level granted. */
public class AuthResult implements TSerializable, Serializable {
    /**
     * Descriptor for the outcome code, written as field id 1 with wire type 8, the type that read
     * accepts for it via readI32.
     */
    private static final TField RESULT_FIELD_DESC = new TField("result", (byte) 8, (short) 1);
    private static final TField CURRENT_HIGH_LEVEL_FIELD_DESC = new TField("currentHighLevel", (byte) 8, (short) 2);
    /**
     * Index of the level's presence flag in __isset_vector; an int cannot be null, so this flag is
     * the only record of whether the level was set.
     */
    private static final int __CURRENT_HIGH_LEVEL_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public AuthResultCode result;
    public int currentHighLevel;

    public AuthResult() {
    }

    /**
     * Marks the level present even when it is 0, so write emits it; the code may still be null, in
     * which case write leaves it out.
     */
    public AuthResult(AuthResultCode result, int currentHighLevel) {
        this();
        this.result = result;
        this.currentHighLevel = currentHighLevel;
        this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID] = true;
    }

    public AuthResultCode getResult() {
        return this.result;
    }

    public void setResult(AuthResultCode result) {
        this.result = result;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    public void unsetResult() {
        this.result = null;
    }

    public int getCurrentHighLevel() {
        return this.currentHighLevel;
    }

    public void setCurrentHighLevel(int currentHighLevel) {
        this.currentHighLevel = currentHighLevel;
        // Raising the flag here is what makes write, equals and hashCode treat the level as
        // present.
        this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID] = true;
    }

    public boolean isSetCurrentHighLevel() {
        return this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID];
    }

    /**
     * Clears only the flag; the stored number stays, but equals, hashCode and write ignore it from
     * then on.
     */
    public void unsetCurrentHighLevel() {
        this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID] = false;
    }

    public boolean equals(Object that) {
        if (that instanceof AuthResult) {
            return equals((AuthResult) that);
        }
        return false;
    }

    /**
     * A field matches when both sides lack it, or both have it with equal values; for example, a
     * level set to 5 on one side and unset on the other returns false even if the other side's
     * stored number is also 5. Codes compare with the equals AuthResultCode inherits from Object,
     * which is identity; codes decoded by read are the shared constants from findByValue.
     */
    public boolean equals(AuthResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_result = this.result != null;
        boolean that_present_result = that.result != null;
        if (this_present_result || that_present_result) {
            if (!this_present_result || !that_present_result || !this.result.equals(that.result)) {
                return false;
            }
        }
        boolean this_present_currentHighLevel = this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID];
        boolean that_present_currentHighLevel = that.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID];
        if (this_present_currentHighLevel || that_present_currentHighLevel) {
            if (!this_present_currentHighLevel || !that_present_currentHighLevel || this.currentHighLevel != that.currentHighLevel) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each presence flag before its value, so an absent field hashes differently from a
     * present default, matching the presence rules in equals; the code is hashed by its integer
     * value.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_result = this.result != null;
        builder.append(present_result);
        if (present_result) {
            builder.append(this.result.getValue());
        }
        boolean present_currentHighLevel = this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID];
        builder.append(present_currentHighLevel);
        if (present_currentHighLevel) {
            builder.append(this.currentHighLevel);
        }
        return builder.toHashCode();
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that follows the last field, so reading closes the struct
            // and returns there.
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A field with the right id but a different wire type is skipped rather than
                    // misread, leaving the code unchanged.
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // An integer with no matching code yields null, so the code then counts as
                    // unset and write will not send it.
                    this.result = AuthResultCode.findByValue(iprot.readI32());
                    break;
                case (short) 2:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.currentHighLevel = iprot.readI32();
                    this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID] = true;
                    break;
                // Unknown field ids are skipped whole, so input that carries extra fields still
                // decodes.
                default:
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
        oprot.writeStructBegin(new TStruct("AuthResult"));
        // Absent fields are omitted entirely, so a reader leaves them at its own defaults.
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[__CURRENT_HIGH_LEVEL_ISSET_ID]) {
            oprot.writeFieldBegin(CURRENT_HIGH_LEVEL_FIELD_DESC);
            oprot.writeI32(this.currentHighLevel);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field list; read relies on it to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AuthResult(");
        sb.append("result:").append(this.result);
        // The level prints even when unset, showing whatever number is stored, 0 for a new
        // instance.
        sb.append(", currentHighLevel:").append(this.currentHighLevel);
        return sb.append(")").toString();
    }
}
