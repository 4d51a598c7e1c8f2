/*
 * Holds an authorization token made of a hashed secret string, a long nonce and an optional
 * verified-data string, and reads and writes it over a Thrift protocol. read consumes tagged
 * fields until the stop marker, accepting each known id only with its expected wire type and
 * skipping everything else. write sends only present fields, so presence decides what a peer
 * receives. The strings count as present when non-null, while the nonce keeps a flag in a boolean
 * vector; equals and hashCode apply the same presence-then-value rule to all three fields.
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

/** An authorization token: a hashed secret, its nonce and optional verified data. */
public class AuthToken implements TSerializable, Serializable {
    /**
     * The two string fields use wire type 11, the type read accepts for readString, and the nonce
     * uses type 10, accepted for readI64; ids 1 to 3 must match those in read.
     */
    private static final TField HASHED_SECRET_FIELD_DESC = new TField("hashedSecret", (byte) 11, (short) 1);
    private static final TField NONCE_FIELD_DESC = new TField("nonce", (byte) 10, (short) 2);
    private static final TField VERIFIED_DATA_FIELD_DESC = new TField("verifiedData", (byte) 11, (short) 3);
    /**
     * Index of the nonce's presence flag; a long cannot be null, so unlike the two strings it
     * needs this flag to tell 0 from unset.
     */
    private static final int __NONCE_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    public String hashedSecret;
    public long nonce;
    public String verifiedData;

    public AuthToken() {
    }

    /**
     * Marks the nonce present, even when 0, so write sends it; verifiedData stays null here and is
     * left out when written.
     */
    public AuthToken(String hashedSecret, long nonce) {
        this();
        this.hashedSecret = hashedSecret;
        this.nonce = nonce;
        this.__isset_vector[__NONCE_ISSET_ID] = true;
    }

    public String getHashedSecret() {
        return this.hashedSecret;
    }

    public void setHashedSecret(String hashedSecret) {
        this.hashedSecret = hashedSecret;
    }

    public boolean isSetHashedSecret() {
        return this.hashedSecret != null;
    }

    public void unsetHashedSecret() {
        this.hashedSecret = null;
    }

    public long getNonce() {
        return this.nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
        // Without this flag the nonce would not be written or compared.
        this.__isset_vector[__NONCE_ISSET_ID] = true;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[__NONCE_ISSET_ID];
    }

    /**
     * Clears only the flag; the stored nonce remains but is ignored by equals, hashCode and write.
     */
    public void unsetNonce() {
        this.__isset_vector[__NONCE_ISSET_ID] = false;
    }

    public String getVerifiedData() {
        return this.verifiedData;
    }

    public void setVerifiedData(String verifiedData) {
        this.verifiedData = verifiedData;
    }

    public boolean isSetVerifiedData() {
        return this.verifiedData != null;
    }

    public void unsetVerifiedData() {
        this.verifiedData = null;
    }

    public boolean equals(Object that) {
        if (that instanceof AuthToken) {
            return equals((AuthToken) that);
        }
        return false;
    }

    /**
     * Each field matches when absent on both sides or present on both with equal values; for
     * example, tokens with the same secret where one has verifiedData "x" and the other none are
     * unequal, and a nonce of 0 set on one side does not match an unset nonce on the other.
     */
    public boolean equals(AuthToken that) {
        if (that == null) {
            return false;
        }
        boolean this_present_hashedSecret = this.hashedSecret != null;
        boolean that_present_hashedSecret = that.hashedSecret != null;
        if (this_present_hashedSecret || that_present_hashedSecret) {
            if (!this_present_hashedSecret || !that_present_hashedSecret || !this.hashedSecret.equals(that.hashedSecret)) {
                return false;
            }
        }
        boolean this_present_nonce = this.__isset_vector[__NONCE_ISSET_ID];
        boolean that_present_nonce = that.__isset_vector[__NONCE_ISSET_ID];
        if (this_present_nonce || that_present_nonce) {
            if (!this_present_nonce || !that_present_nonce || this.nonce != that.nonce) {
                return false;
            }
        }
        boolean this_present_verifiedData = this.verifiedData != null;
        boolean that_present_verifiedData = that.verifiedData != null;
        if (this_present_verifiedData || that_present_verifiedData) {
            if (!this_present_verifiedData || !that_present_verifiedData || !this.verifiedData.equals(that.verifiedData)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each presence flag is hashed before its value, so an unset nonce and a nonce set to 0 give
     * different hashes, as they must for equals to agree.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_hashedSecret = this.hashedSecret != null;
        builder.append(present_hashedSecret);
        if (present_hashedSecret) {
            builder.append(this.hashedSecret);
        }
        boolean present_nonce = this.__isset_vector[__NONCE_ISSET_ID];
        builder.append(present_nonce);
        if (present_nonce) {
            builder.append(this.nonce);
        }
        boolean present_verifiedData = this.verifiedData != null;
        builder.append(present_verifiedData);
        if (present_verifiedData) {
            builder.append(this.verifiedData);
        }
        return builder.toHashCode();
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker after the last field; the struct is closed and reading
            // returns.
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
                    this.hashedSecret = iprot.readString();
                    break;
                case (short) 2:
                    // The nonce is only accepted as type 10; a 32-bit integer sent under id 2 is
                    // skipped, leaving the nonce unset.
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.nonce = iprot.readI64();
                    this.__isset_vector[__NONCE_ISSET_ID] = true;
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.verifiedData = iprot.readString();
                    break;
                // Unknown field ids are skipped whole, so input with extra fields still decodes.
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
        oprot.writeStructBegin(new TStruct("AuthToken"));
        // Null strings and an unset nonce are omitted, so the reader keeps its own defaults for
        // them.
        if (this.hashedSecret != null) {
            oprot.writeFieldBegin(HASHED_SECRET_FIELD_DESC);
            oprot.writeString(this.hashedSecret);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[__NONCE_ISSET_ID]) {
            oprot.writeFieldBegin(NONCE_FIELD_DESC);
            oprot.writeI64(this.nonce);
            oprot.writeFieldEnd();
        }
        if (this.verifiedData != null) {
            oprot.writeFieldBegin(VERIFIED_DATA_FIELD_DESC);
            oprot.writeString(this.verifiedData);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field list; read relies on it to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("AuthToken(");
        sb.append("hashedSecret:").append(this.hashedSecret);
        // The nonce prints even when unset, showing its stored number, 0 for a new instance.
        sb.append(", nonce:").append(this.nonce);
        sb.append(", verifiedData:").append(this.verifiedData);
        return sb.append(")").toString();
    }
}
