/*
 * Defines the Thrift service of the local authorization daemon: the Iface contract, a blocking
 * Client, a Processor, and one args and one result struct per method. The Client serializes each
 * call, and the Processor decodes a call and dispatches it to an Iface implementation. A call goes
 * from a Client method through send, which writes the method's args struct, to Processor.process
 * on the daemon side. There the args struct is read, the implementation is invoked and the
 * matching result struct is written. The Client's receive then reads that reply and returns its
 * success field. Both sides must use the same method names, field ids and field types, since those
 * are what travel on the wire.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/** The local authorization daemon ("amzn.auth.in"): checks, issues and revokes the tokens of connections. */
public class AuthDaemonInternal {
    /**
     * Implemented by the daemon and by Client, so callers reach a remote daemon through the same
     * methods. A TException from a Client method reports a transport, protocol or application
     * failure.
     */
    public interface Iface {
        /**
         * token, sid and uuid may be null: the args struct then leaves those fields out, and the
         * daemon receives them as null.
         */
        AuthResult checkToken(AuthToken token, String sid, String uuid, short version) throws TException;

        /**
         * The Client returns the map as read from the reply, in a HashMap.
         */
        Map<String, Integer> getCurrentAuths() throws TException;

        /**
         * forceNew is always sent, even when false, because the Client's args constructor marks it
         * as set.
         */
        AuthToken getToken(Description service, Device device, boolean forceNew) throws TException;

        /**
         * Takes only the service, without a device.
         */
        AuthToken getTokenForInternalRoute(Description service) throws TException;

        /**
         * The boolean answer arrives as a bool field that the result struct tracks with its own
         * set flag.
         */
        boolean revokeToken(String uuid) throws TException;
    }

    /**
     * Blocking client: each method writes a request and then reads its reply on the same
     * protocols. A Client must therefore carry one call at a time, since send and receive share
     * the protocols and the inherited seqid_ field.
     */
    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        public static class Factory implements TServiceClientFactory<Client> {
            /**
             * Uses one protocol for both directions, for a transport that both reads and writes.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            /**
             * Separate input and output protocols let each direction use its own protocol object.
             */
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * Sends a CALL message (type 1) with seqid_ incremented first, so the first call on a new
         * client carries 1. The flush pushes buffered bytes out before receive waits for the
         * reply.
         */
        private void send(String name, TSerializable args) throws TException {
            oprot_.writeMessageBegin(new TMessage(name, (byte) 1, ++seqid_));
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
        }

        private void receive(TSerializable result, String name) throws TException {
            // Reads only the message header here; the body is either an exception or the result
            // struct.
            TMessage msg = iprot_.readMessageBegin();
            // Type 3 is an EXCEPTION message: the server's TApplicationException is read from the
            // body and thrown to the caller in place of a result.
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // The reply must echo the id of the last request. For example, a reply with id 4 after
            // the fifth call (seqid_ 5) fails with BAD_SEQUENCE_ID before its body is read. The
            // message name is not compared.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name + " failed: out of sequence response");
            }
            // Fills the caller's empty result struct; fields that struct does not know are skipped
            // by its read.
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        public AuthResult checkToken(AuthToken token, String sid, String uuid, short version) throws TException {
            send("checkToken", new checkToken_args(token, sid, uuid, version));
            checkToken_result result = new checkToken_result();
            receive(result, "checkToken");
            // A reply without field 0 leaves success null, which is reported as MISSING_RESULT
            // rather than returned as null.
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "checkToken failed: unknown result");
        }

        public Map<String, Integer> getCurrentAuths() throws TException {
            send("getCurrentAuths", new getCurrentAuths_args());
            getCurrentAuths_result result = new getCurrentAuths_result();
            receive(result, "getCurrentAuths");
            // An empty map is a set result; only an absent map field counts as missing.
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCurrentAuths failed: unknown result");
        }

        public AuthToken getToken(Description service, Device device, boolean forceNew) throws TException {
            send("getToken", new getToken_args(service, device, forceNew));
            getToken_result result = new getToken_result();
            receive(result, "getToken");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getToken failed: unknown result");
        }

        /**
         * Same send, receive and missing-result check as the other methods; only the args and
         * result types differ.
         */
        public AuthToken getTokenForInternalRoute(Description service) throws TException {
            send("getTokenForInternalRoute", new getTokenForInternalRoute_args(service));
            getTokenForInternalRoute_result result = new getTokenForInternalRoute_result();
            receive(result, "getTokenForInternalRoute");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getTokenForInternalRoute failed: unknown result");
        }

        /**
         * Here success is a primitive, so isSetSuccess checks the flag set when field 0 was read.
         * A reply of false is a valid answer, while a reply without the field throws
         * MISSING_RESULT.
         */
        public boolean revokeToken(String uuid) throws TException {
            send("revokeToken", new revokeToken_args(uuid));
            revokeToken_result result = new revokeToken_result();
            receive(result, "revokeToken");
            if (result.isSetSuccess()) {
                return result.success;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "revokeToken failed: unknown result");
        }
    }

    /**
     * Server side: each process call reads one request message, runs the matching Iface method and
     * writes one reply on oprot.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private final I iface_;

        public Processor(I iface) {
            this.iface_ = iface;
        }

        /**
         * Returns true when the request was answered normally or named an unknown method, and
         * false after a protocol error.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // The header's name selects the branch, and its seqid is kept for the reply.
            TMessage msg = iprot.readMessageBegin();
            TSerializable result;
            try {
                // Each branch reads the full args struct and the message end before calling the
                // implementation, so the request is consumed whether or not the call succeeds.
                if (msg.name.equals("checkToken")) {
                    checkToken_args a = new checkToken_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    // A TException thrown by the implementation, unless it is a
                    // TProtocolException, propagates out of process and no reply is written.
                    result = new checkToken_result(iface_.checkToken(a.token, a.sid, a.uuid, a.version));
                } else if (msg.name.equals("getCurrentAuths")) {
                    getCurrentAuths_args a = new getCurrentAuths_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    result = new getCurrentAuths_result(iface_.getCurrentAuths());
                } else if (msg.name.equals("getToken")) {
                    getToken_args a = new getToken_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    result = new getToken_result(iface_.getToken(a.service, a.device, a.forceNew));
                } else if (msg.name.equals("getTokenForInternalRoute")) {
                    getTokenForInternalRoute_args a = new getTokenForInternalRoute_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    result = new getTokenForInternalRoute_result(iface_.getTokenForInternalRoute(a.service));
                } else if (msg.name.equals("revokeToken")) {
                    revokeToken_args a = new revokeToken_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    result = new revokeToken_result(iface_.revokeToken(a.uuid));
                } else {
                    // Skips the unknown method's arguments as one struct (type 12) so the input is
                    // positioned at the next message. It then answers with an UNKNOWN_METHOD
                    // exception and returns true.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    reply(oprot, msg, (byte) 3, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                            "Invalid method name: '" + msg.name + "'"));
                    return true;
                }
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                reply(oprot, msg, (byte) 3, new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage()));
                return false;
            }
            // Type 2 is a REPLY message, carrying the result struct with its success field.
            reply(oprot, msg, (byte) 2, result);
            return true;
        }

        /**
         * Echoes the request's name and sequence id, which the Client's receive compares with its
         * own seqid_. The flush pushes the reply out before the next request is read.
         */
        private static void reply(TProtocol oprot, TMessage msg, byte type, TSerializable body) throws TException {
            oprot.writeMessageBegin(new TMessage(msg.name, type, msg.seqid));
            body.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }

    /**
     * Request body of checkToken: token (id 1, struct), sid (id 2, string), uuid (id 3, string)
     * and version (id 4, i16).
     */
    public static final class checkToken_args implements TSerializable, Serializable {
        private static final TField TOKEN_FIELD_DESC = new TField("token", (byte) 12, (short) 1);
        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 2);
        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 3);
        private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 6, (short) 4);
        /**
         * version is a primitive and cannot be null, so this flag records whether it was set; slot
         * 0 of the vector belongs to version.
         */
        private static final int __VERSION_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public AuthToken token;
        public String sid;
        public String uuid;
        public short version;

        public checkToken_args() {
        }

        public checkToken_args(AuthToken token, String sid, String uuid, short version) {
            this();
            this.token = token;
            this.sid = sid;
            this.uuid = uuid;
            this.version = version;
            // Marks version as set even when it is 0, so the field is always written for args
            // built this way.
            this.__isset_vector[__VERSION_ISSET_ID] = true;
        }

        /**
         * Reads fields until the STOP marker (type 0). A known id with an unexpected wire type is
         * skipped instead of failing, and unknown ids are skipped too. Fields added by a newer
         * peer are thus ignored, and absent ones stay null or 0.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                // Each field header gives the type and id; the value follows and is read only by
                // the branch for that id.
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
                        // A new AuthToken is read in place of any earlier one, so a repeated field
                        // keeps its last value.
                        this.token = new AuthToken();
                        this.token.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.sid = iprot.readString();
                        break;
                    case (short) 3:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.uuid = iprot.readString();
                        break;
                    case (short) 4:
                        if (field.type != (byte) 6) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.version = iprot.readI16();
                        // Reading version sets the flag, so a struct that is read and then written
                        // again still carries the field.
                        this.__isset_vector[__VERSION_ISSET_ID] = true;
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Checks nothing: no field is required, so a request missing every field still reaches the
         * implementation as nulls and 0.
         */
        public void validate() {
        }

        /**
         * Writes only the object fields that are not null, and version only when its flag is set.
         * It then writes the STOP marker that ends read's loop on the other side.
         */
        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("checkToken_args"));
            if (this.token != null) {
                oprot.writeFieldBegin(TOKEN_FIELD_DESC);
                this.token.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            if (this.__isset_vector[__VERSION_ISSET_ID]) {
                oprot.writeFieldBegin(VERSION_FIELD_DESC);
                oprot.writeI16(this.version);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body of checkToken: the AuthResult as field 0, its only field.
     */
    public static final class checkToken_result implements TSerializable, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public AuthResult success;

        public checkToken_result() {
        }

        public checkToken_result(AuthResult success) {
            this();
            this.success = success;
        }

        /**
         * An object result counts as set when it is not null.
         */
        public boolean isSetSuccess() {
            return this.success != null;
        }

        /**
         * Same field loop as the args structs, over field id 0 only.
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Reads into a new AuthResult. A wrongly typed field 0 is skipped and
                        // leaves success null, which the Client reports as MISSING_RESULT.
                        this.success = new AuthResult();
                        this.success.read(iprot);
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
         * Writes field 0 only when success is not null, so an empty reply struct is possible and
         * reads back as unset.
         */
        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("checkToken_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * getCurrentAuths takes no arguments, so this struct has no fields.
     */
    public static final class getCurrentAuths_args implements TSerializable, Serializable {

        public getCurrentAuths_args() {
        }

        /**
         * Still reads to the STOP marker, skipping every field, so a request carrying unexpected
         * fields stays aligned.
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
            oprot.writeStructBegin(new TStruct("getCurrentAuths_args"));
            // An empty struct is just the STOP marker.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body of getCurrentAuths: field 0 is a map (type 13) from string keys to i32 values.
     */
    public static final class getCurrentAuths_result implements TSerializable, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 13, (short) 0);
        public Map<String, Integer> success;

        public getCurrentAuths_result() {
        }

        /**
         * The map is kept as given, not copied.
         */
        public getCurrentAuths_result(Map<String, Integer> success) {
            this();
            this.success = success;
        }

        public boolean isSetSuccess() {
            return this.success != null;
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
                    case (short) 0:
                        if (field.type != (byte) 13) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The map header gives the entry count, and the HashMap starts with twice
                        // that capacity, for example 6 for 3 entries. Each entry is a string
                        // followed by an i32.
                        TMap map = iprot.readMapBegin();
                        this.success = new HashMap<String, Integer>(2 * map.size);
                        for (int i = 0; i < map.size; i++) {
                            String key = iprot.readString();
                            // A key that appears twice keeps the value read last.
                            this.success.put(key, iprot.readI32());
                        }
                        iprot.readMapEnd();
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("getCurrentAuths_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The header declares string keys (type 11), i32 values (type 8) and the entry
                // count, which must equal the number of pairs written after it.
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 8, this.success.size()));
                for (Map.Entry<String, Integer> entry : this.success.entrySet()) {
                    oprot.writeString(entry.getKey());
                    oprot.writeI32(entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body of getToken: service (id 1, struct), device (id 2, struct) and forceNew (id 3,
     * bool).
     */
    public static final class getToken_args implements TSerializable, Serializable {
        private static final TField SERVICE_FIELD_DESC = new TField("service", (byte) 12, (short) 1);
        private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 2);
        private static final TField FORCE_NEW_FIELD_DESC = new TField("forceNew", (byte) 2, (short) 3);
        /**
         * forceNew is a primitive boolean, so this flag tells a false that was set apart from a
         * field never received.
         */
        private static final int __FORCE_NEW_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public Description service;
        public Device device;
        public boolean forceNew;

        public getToken_args() {
        }

        public getToken_args(Description service, Device device, boolean forceNew) {
            this();
            this.service = service;
            this.device = device;
            this.forceNew = forceNew;
            this.__isset_vector[__FORCE_NEW_ISSET_ID] = true;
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
                        // Description and Device read their own nested fields from the same
                        // protocol.
                        this.service = new Description();
                        this.service.read(iprot);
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
                        this.forceNew = iprot.readBool();
                        // Only a bool field with id 3 sets the flag; if it is absent, forceNew
                        // stays false with its flag unset.
                        this.__isset_vector[__FORCE_NEW_ISSET_ID] = true;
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("getToken_args"));
            if (this.service != null) {
                oprot.writeFieldBegin(SERVICE_FIELD_DESC);
                this.service.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            // A forceNew of false that was set is still written, since the flag, not the value,
            // decides.
            if (this.__isset_vector[__FORCE_NEW_ISSET_ID]) {
                oprot.writeFieldBegin(FORCE_NEW_FIELD_DESC);
                oprot.writeBool(this.forceNew);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body of getToken: the AuthToken as field 0, null when the reply lacked it.
     */
    public static final class getToken_result implements TSerializable, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public AuthToken success;

        public getToken_result() {
        }

        public getToken_result(AuthToken success) {
            this();
            this.success = success;
        }

        public boolean isSetSuccess() {
            return this.success != null;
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new AuthToken();
                        this.success.read(iprot);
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("getToken_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body of getTokenForInternalRoute: only the service description, as field 1.
     */
    public static final class getTokenForInternalRoute_args implements TSerializable, Serializable {
        private static final TField SERVICE_FIELD_DESC = new TField("service", (byte) 12, (short) 1);
        public Description service;

        public getTokenForInternalRoute_args() {
        }

        public getTokenForInternalRoute_args(Description service) {
            this();
            this.service = service;
        }

        /**
         * Like the other readers, it ignores every field other than a struct with id 1.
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
                        this.service = new Description();
                        this.service.read(iprot);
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("getTokenForInternalRoute_args"));
            // A null service is left out, and the daemon then reads the field as null.
            if (this.service != null) {
                oprot.writeFieldBegin(SERVICE_FIELD_DESC);
                this.service.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body of getTokenForInternalRoute, shaped like getToken_result: an AuthToken as field
     * 0.
     */
    public static final class getTokenForInternalRoute_result implements TSerializable, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        public AuthToken success;

        public getTokenForInternalRoute_result() {
        }

        public getTokenForInternalRoute_result(AuthToken success) {
            this();
            this.success = success;
        }

        /**
         * success is null until a struct field 0 is read or passed to the constructor.
         */
        public boolean isSetSuccess() {
            return this.success != null;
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
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = new AuthToken();
                        this.success.read(iprot);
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("getTokenForInternalRoute_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body of revokeToken: the uuid string as field 1.
     */
    public static final class revokeToken_args implements TSerializable, Serializable {
        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 1);
        public String uuid;

        public revokeToken_args() {
        }

        public revokeToken_args(String uuid) {
            this();
            this.uuid = uuid;
        }

        /**
         * A uuid sent with a non-string type is skipped, leaving uuid null.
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
                        this.uuid = iprot.readString();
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("revokeToken_args"));
            // A null uuid writes an empty struct, and the daemon's revokeToken receives null.
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body of revokeToken: a bool as field 0, with a flag because false is a real answer.
     */
    public static final class revokeToken_result implements TSerializable, Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;

        public revokeToken_result() {
        }

        public revokeToken_result(boolean success) {
            this();
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * Set only by the constructor that takes a value or by reading field 0 as a bool; the
         * no-argument constructor leaves it unset.
         */
        public boolean isSetSuccess() {
            return this.__isset_vector[__SUCCESS_ISSET_ID];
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
                    case (short) 0:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readBool();
                        this.__isset_vector[__SUCCESS_ISSET_ID] = true;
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

        public void write(TProtocol oprot) throws TException {
            validate();
            oprot.writeStructBegin(new TStruct("revokeToken_result"));
            // A result made with the no-argument constructor writes no field 0, and the Client
            // then throws MISSING_RESULT.
            if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }
}
