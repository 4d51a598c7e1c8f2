/*
 * Implements a Thrift RPC service with five operations on named applications (launch, install,
 * stop, info lookup and status lookup), covering both ends of the wire over a pair of TProtocol
 * streams. Client turns each Iface call into a CALL message holding an _args struct, flushes it,
 * then checks the reply header and decodes the matching _result struct. Processor does the
 * reverse: it reads the message name, decodes the _args, calls the wrapped Iface and writes a
 * REPLY or EXCEPTION message with the request's sequence id. Each _args and _result class
 * serialises itself through read and write, and both sides must agree on field ids and wire types.
 * Client calls are strictly request-then-reply, with one shared sequence counter matching each
 * reply to its request.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Groups the client, the server-side processor, the shared interface and the per-call wire
 * structs; the outer class holds no state of its own.
 */
public class DialClientService {

    /**
     * Server-side dispatcher: each process call decodes one request from iprot, invokes the Iface
     * it was built with, and writes exactly one reply message on oprot.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Receives every decoded call; it is assigned only in the constructor and never replaced.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Form for callers that have not yet read the message header; passing null makes the
         * three-argument form read it from iprot.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * Returns true after a normal reply or an unknown-method exception has been written, and
         * false after an internal error in getApplicationInfo or a protocol error while decoding.
         * Other exceptions raised outside the guarded getApplicationInfo call leave this method
         * without any reply written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, org.apache.thrift.protocol.TMessage msg) throws TException {

            // A caller that has already consumed the header passes it in; otherwise it is read
            // here, so the header is read exactly once either way.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }

            // The request's sequence id is echoed in every reply so the client can match it; for
            // example a CALL tagged 7 gets a REPLY or EXCEPTION tagged 7.
            int seqid = msg.seqid;

            try {
                // Dispatch is by exact, case-sensitive method name. Each branch reads its _args
                // struct and then the message end before calling the Iface, so the request is
                // fully consumed from the input before any reply bytes are written.
                if (msg.name.equals("getApplicationStatus")) {
                    getApplicationStatus_args args = new getApplicationStatus_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getApplicationStatus_result result = new getApplicationStatus_result();
                    // success is an object here, so assigning it is enough for write to emit it; a
                    // null return is sent as an empty result, which the client reports as an
                    // unknown result.
                    result.success = iface_.getApplicationStatus(args.applicationName);

                    // Message type 2 is Thrift's REPLY; the seqid must equal the request's or the
                    // client rejects the reply as out of sequence.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getApplicationStatus", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                } else if (msg.name.equals("getApplicationInfo")) {
                    getApplicationInfo_args args = new getApplicationInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getApplicationInfo_result result = new getApplicationInfo_result();
                    try {
                        // Iface does not declare DialException; this lets the checked exception be caught below
                        if (false) {
                            throw (DialException) null;
                        }
                        // Only the Iface call sits in this try; decoding failures earlier in the
                        // branch are handled by the outer TProtocolException catch instead.
                        result.success = iface_.getApplicationInfo(args.applicationName);
                    } catch (DialException de) {
                        result.de = de;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(6, "Internal error processing getApplicationInfo");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getApplicationInfo", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }

                    // The REPLY carries either success or de; result.write emits at most one of
                    // them, preferring success.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getApplicationInfo", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                } else if (msg.name.equals("launchApplication")) {
                    launchApplication_args args = new launchApplication_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    launchApplication_result result = new launchApplication_result();
                    result.success = iface_.launchApplication(args.applicationName, args.applicationData);
                    // success is a primitive boolean, so its presence flag must be set by hand.
                    // Without this line write would omit field 0 and the client would throw an
                    // unknown-result error even though the call returned true or false.
                    result.__isset_vector[0] = true;

                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("launchApplication", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                } else if (msg.name.equals("installApplication")) {
                    installApplication_args args = new installApplication_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    installApplication_result result = new installApplication_result();
                    result.success = iface_.installApplication(args.applicationName);
                    // Same reason as in launchApplication: assigning the primitive does not mark
                    // it present, so the flag is set explicitly before writing.
                    result.__isset_vector[0] = true;

                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("installApplication", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                } else if (msg.name.equals("stopApplication")) {
                    stopApplication_args args = new stopApplication_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    stopApplication_result result = new stopApplication_result();
                    result.success = iface_.stopApplication(args.applicationName);
                    // Marks the boolean as present so the client receives field 0 instead of an
                    // empty result.
                    result.__isset_vector[0] = true;

                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("stopApplication", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                } else {
                    // Type 12 is a struct: the unread argument struct is skipped whole so the
                    // input ends up at the message end. The client then gets code 1 (unknown
                    // method) in an EXCEPTION message, and the call still counts as handled.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }

                // Reached only after a reply or an unknown-method exception has been written and
                // flushed.
                return true;
            } catch (TProtocolException e) {

                // A malformed request is answered with code 7 (protocol error). readMessageEnd is
                // attempted first to finish the request message, and process returns false.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }

        }
    }

    /**
     * Blocking RPC client. Each Iface method writes one CALL, flushes it, and then reads its own
     * reply from iprot_ before returning. Requests and replies are matched only by stream order
     * and the shared seqid_ counter, so one call's reply must be read before the next request is
     * written.
     */
    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        /**
         * Builds Clients; the one-protocol form uses the same protocol object for both reading and
         * writing.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Keeps its own references to both protocols as well as passing them to the superclass;
         * the call methods below use only these fields.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            iprot_ = iprot;
            oprot_ = oprot;
        }

        protected TProtocol iprot_;
        protected TProtocol oprot_;

        /**
         * Pre-incremented for each request, so starting from 0 the first call sends 1, the second
         * 2, and so on. A reply whose seqid differs from the current value is rejected. On int
         * overflow it wraps to negative values, and matching still works by plain equality.
         */
        protected int seqid_;

        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Sends applicationName as field 1 and applicationData as field 2; a null argument is left
         * out of the request entirely, so the server decodes it as null. Returns the server's
         * boolean only when the reply actually carried field 0.
         */
        public boolean launchApplication(String applicationName, String applicationData) {
            try {
                // The counter is bumped before anything is written and the same value is compared
                // against the reply below, so it advances even if this write fails.
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("launchApplication", (byte) 1, ++seqid_));
                launchApplication_args args = new launchApplication_args(applicationName, applicationData);
                args.write(oprot_);
                oprot_.writeMessageEnd();
                // flush pushes the request out before the blocking read of the reply; with a
                // buffering transport the read would otherwise wait for a request that was never
                // sent.
                oprot_.getTransport().flush();

                // The reply header is checked in order: an EXCEPTION message (type 3) is decoded
                // and thrown first, whatever its seqid, and only then is the seqid compared.
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(iprot_);
                    // Finishing the message before throwing leaves the input positioned after this
                    // reply.
                    iprot_.readMessageEnd();
                    throw x;
                }
                // Example: after two earlier calls seqid_ is 3 for this one; a reply tagged 2
                // fails with code 4 (bad sequence id), and its body is left unread.
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "launchApplication failed: out of sequence response");
                }
                launchApplication_result result = new launchApplication_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // A reply without field 0 means the server supplied no answer; this becomes code 5
                // (missing result) rather than a default false.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "launchApplication failed: unknown result");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        /**
         * Same request and reply sequence as launchApplication, with the application name as the
         * only argument.
         */
        public boolean installApplication(String applicationName) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("installApplication", (byte) 1, ++seqid_));
                installApplication_args args = new installApplication_args(applicationName);
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "installApplication failed: out of sequence response");
                }
                installApplication_result result = new installApplication_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "installApplication failed: unknown result");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        /**
         * Same request and reply sequence as installApplication; only the method name and struct
         * types differ.
         */
        public boolean stopApplication(String applicationName) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("stopApplication", (byte) 1, ++seqid_));
                stopApplication_args args = new stopApplication_args(applicationName);
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "stopApplication failed: out of sequence response");
                }
                stopApplication_result result = new stopApplication_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "stopApplication failed: unknown result");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        /**
         * Unlike the boolean calls, presence is judged by null: a non-null success is returned
         * first, otherwise a DialException carried in field 1 is thrown to the caller, and a reply
         * with neither field gives code 5.
         */
        public DialApplicationInfo getApplicationInfo(String applicationName) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getApplicationInfo", (byte) 1, ++seqid_));
                getApplicationInfo_args args = new getApplicationInfo_args(applicationName);
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getApplicationInfo failed: out of sequence response");
                }
                getApplicationInfo_result result = new getApplicationInfo_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                if (result.de != null) {
                    throw result.de;
                }
                throw new TApplicationException(5, "getApplicationInfo failed: unknown result");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        /**
         * Returns the decoded ApplicationStatus; if field 0 is absent from the reply, or decoding
         * it produced null, the call fails with code 5 instead of returning null.
         */
        public ApplicationStatus getApplicationStatus(String applicationName) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getApplicationStatus", (byte) 1, ++seqid_));
                getApplicationStatus_args args = new getApplicationStatus_args(applicationName);
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getApplicationStatus failed: out of sequence response");
                }
                getApplicationStatus_result result = new getApplicationStatus_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getApplicationStatus failed: unknown result");
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        // Rethrows any throwable unchecked, so checked exceptions pass through the Iface methods
        private static <T extends Throwable> RuntimeException rethrow(Throwable err) throws T {
            // The cast to T is unchecked and erased at run time, so err is thrown unchanged; the
            // RuntimeException return type only lets callers write throw rethrow(th).
            throw((T)err);
        }
    }

    /**
     * The operations shared by both ends: Client implements them over the wire, and Processor
     * forwards decoded requests to an implementation of them.
     */
    public static interface Iface {
        public boolean launchApplication(String applicationName, String applicationData);
        public boolean installApplication(String applicationName);
        public boolean stopApplication(String applicationName);
        public DialApplicationInfo getApplicationInfo(String applicationName);
        public ApplicationStatus getApplicationStatus(String applicationName);
    }

    /**
     * Request payload for launchApplication: two Thrift strings (type 11) with ids 1 and 2, which
     * must match what the peer reads and writes.
     */
    public static final class launchApplication_args implements Serializable {

        private static final TField APPLICATION_NAME_FIELD_DESC = new TField("applicationName", (byte) 11, (short) 1);
        private static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", (byte) 11, (short) 2);

        public String applicationName;
        public String applicationData;

        public launchApplication_args() {
        }

        public launchApplication_args(String applicationName, String applicationData) {
            this.applicationName = applicationName;
            this.applicationData = applicationData;
        }

        /**
         * Reads fields in any order until the STOP marker. A known id that arrives with a
         * non-string wire type is skipped, leaving that member unchanged (null on a fresh
         * instance); a repeated id overwrites the earlier value, so the last one wins.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                // type 0 marks the end of the struct
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            applicationName = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == 11) {
                            applicationData = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        // An unknown field id does not fail the read; it goes to TProtocolUtil.skip and the loop
                        // continues.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Null members are omitted rather than written as empty strings, and the STOP marker
         * always ends the struct so the reader's loop terminates.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("launchApplication_args"));
            if (applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(applicationName);
                oprot.writeFieldEnd();
            }
            if (applicationData != null) {
                oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
                oprot.writeString(applicationData);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply payload: a boolean (type 2) under field id 0. __isset_vector[0] records whether
     * success holds a real answer, since a primitive false cannot signal absence.
     */
    public static final class launchApplication_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        private static final int __SUCCESS_ISSET_ID = 0;

        public boolean success;

        public launchApplication_result() {
        }

        /**
         * Setting success through this constructor also marks it present, unlike direct assignment
         * to the field.
         */
        public launchApplication_result(boolean success) {
            this.success = success;
            __isset_vector[0] = true;
        }

        /**
         * The flag is set only when a boolean actually arrives under id 0; a reply lacking it
         * leaves the flag false, and the client then reports a missing result.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 2) {
                            success = iprot.readBool();
                            __isset_vector[0] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 0 only when the flag is set; otherwise the struct consists of just the STOP
         * marker.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("launchApplication_result"));
            if (__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload with a single string field, id 1; read and write follow the same rules as
     * launchApplication_args.
     */
    public static final class installApplication_args implements Serializable {

        private static final TField APPLICATION_NAME_FIELD_DESC = new TField("applicationName", (byte) 11, (short) 1);
        public String applicationName;

        public installApplication_args() {
        }

        public installApplication_args(String applicationName) {
            this.applicationName = applicationName;
        }

        /**
         * The struct name returned by readStructBegin is ignored; only field ids and wire types
         * drive decoding.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            applicationName = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("installApplication_args"));
            if (applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same boolean-plus-flag layout as launchApplication_result, under its own struct name.
     */
    public static final class installApplication_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        private static final int __SUCCESS_ISSET_ID = 0;

        public boolean success;

        public installApplication_result() {
        }

        public installApplication_result(boolean success) {
            this.success = success;
            __isset_vector[0] = true;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 2) {
                            success = iprot.readBool();
                            __isset_vector[0] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * An unset flag yields an empty struct, which the client's isset check turns into an
         * unknown-result error.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("installApplication_result"));

            if (__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload for stopApplication; same wire layout as installApplication_args, differing
     * only in the struct name written.
     */
    public static final class stopApplication_args implements Serializable {

        private static final TField APPLICATION_NAME_FIELD_DESC = new TField("applicationName", (byte) 11, (short) 1);
        public String applicationName;

        public stopApplication_args() {
        }

        public stopApplication_args(String applicationName) {
            this.applicationName = applicationName;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            applicationName = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stopApplication_args"));
            if (applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same boolean-plus-flag layout as the other two boolean results.
     */
    public static final class stopApplication_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private boolean[] __isset_vector = new boolean[1];
        private static final int __SUCCESS_ISSET_ID = 0;
        public boolean success;

        public stopApplication_result() {
        }

        public stopApplication_result(boolean success) {
            this.success = success;
            __isset_vector[0] = true;
        }

        /**
         * A boolean arriving under any id other than 0 is skipped and does not set the flag.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 2) {
                            success = iprot.readBool();
                            __isset_vector[0] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stopApplication_result"));
            if (__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload for getApplicationInfo: the application name as string field 1.
     */
    public static final class getApplicationInfo_args implements Serializable {

        private static final TField APPLICATION_NAME_FIELD_DESC = new TField("applicationName", (byte) 11, (short) 1);
        public String applicationName;

        public getApplicationInfo_args() {
        }

        public getApplicationInfo_args(String applicationName) {
            this.applicationName = applicationName;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            applicationName = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getApplicationInfo_args"));
            if (applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds either the info struct (field 0) or a DialException (field 1); both travel as nested
     * structs (type 12) that decode and encode themselves.
     */
    public static final class getApplicationInfo_result implements Serializable {

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        private static final TField DE_FIELD_DESC = new TField("de", (byte) 12, (short) 1);

        public DialApplicationInfo success;
        public DialException de;

        public getApplicationInfo_result() {
        }

        public getApplicationInfo_result(DialApplicationInfo success, DialException de) {
            this.success = success;
            this.de = de;
        }

        /**
         * Each nested value is created fresh and filled by its own read. If both fields arrive,
         * both are kept, and the client then prefers success.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            success = new DialApplicationInfo();
                            success.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            de = new DialException();
                            de.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Emits at most one field, with success taking precedence; if both are null the struct is
         * empty, which the client reports as a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getApplicationInfo_result"));

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.de != null) {
                oprot.writeFieldBegin(DE_FIELD_DESC);
                de.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request payload for getApplicationStatus: the application name as string field 1.
     */
    public static final class getApplicationStatus_args implements Serializable {

        private static final TField APPLICATION_NAME_FIELD_DESC = new TField("applicationName", (byte) 11, (short) 1);
        public String applicationName;

        public getApplicationStatus_args() {
        }

        public getApplicationStatus_args(String applicationName) {
            this.applicationName = applicationName;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.applicationName = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getApplicationStatus_args"));
            if (applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the status as a 32-bit integer (type 8) under id 0, written from the enum's value
     * and read back through findByValue.
     */
    public static final class getApplicationStatus_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 8, (short) 0);
        public ApplicationStatus success;

        public getApplicationStatus_result() {
        }

        public getApplicationStatus_result(ApplicationStatus success) {
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 8) {
                            // Whatever findByValue returns for the integer is stored; a null here
                            // cannot be told apart from an absent field by the client.
                            success = ApplicationStatus.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes the enum's getValue(); a null status leaves field 0 out.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getApplicationStatus_result"));

            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
