/*
 * Defines the wire format and both ends of a callback service that reports service additions,
 * service removals, and search and discovery completion, each tagged with an explorer id. Each
 * *_args struct writes its non-null fields by number and reads them back, skipping fields whose
 * number or kind it does not recognize; discoveryComplete_result is an empty reply body. Client
 * frames a call message, writes the args and flushes; only discoveryComplete then waits for a
 * reply and checks its sequence id. Processor reads the message header, decodes the matching args
 * and invokes the Iface implementation, writing a reply only for discoveryComplete or on errors.
 */
package com.amazon.whisperlink.service;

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
 * Holds no state of its own; it groups the message structs, the Iface contract, the sending Client
 * and the receiving Processor, which must agree on method names, field numbers and field kinds.
 */
public class RegistrarCb {
    /**
     * Argument body for discoveryComplete, with explorerId as field 1 of string kind (Thrift type
     * 11). A null explorerId is left out on write, so the reader keeps null for it.
     */
    @SuppressWarnings("serial")
    public static final class discoveryComplete_args implements Serializable {
        /**
         * Leaves explorerId null; Processor uses this form and then fills the field through read.
         */
        public discoveryComplete_args() {
        }

        /**
         * Used only on write; read repeats the number 1 and kind 11 in its switch instead of
         * consulting this descriptor, so changing one means changing both.
         */
        private static final TField EXPLORER_ID_FIELD_DESC = new TField(
                "explorerId", (byte) 11, (short) 1);
        public String explorerId;

        public discoveryComplete_args(String explorerId) {
            this.explorerId = explorerId;
        }

        /**
         * Consumes one struct from iprot, field by field, until the stop marker. If field 1
         * appears more than once, the last occurrence wins because each one overwrites explorerId.
         * A field absent from the input leaves the current value unchanged.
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
                        // The value is taken only when both the number and the kind byte agree
                        // with EXPLORER_ID_FIELD_DESC. A mismatch goes to TProtocolUtil.skip instead of being
                        // assigned.
                        if (field.type == 11) {
                            this.explorerId = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    // Unknown field numbers go to TProtocolUtil.skip rather than raising an error here.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // readFieldEnd runs after both the taken path and the skipped path, so each field
                // body is fully consumed before the next header is read.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes the struct header, then explorerId only if it is non-null, then the stop field
         * and the struct end; the stop field is what ends the reader's loop. Example: explorerId
         * "e1" produces field 1 of kind 11 followed by stop, while null produces stop alone.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("discoveryComplete_args");
            oprot.writeStructBegin(struct);
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply body for discoveryComplete. The call returns nothing, so on the wire this is
     * only a struct containing a stop field.
     */
    @SuppressWarnings("serial")
    public static final class discoveryComplete_result implements
            Serializable {
        public discoveryComplete_result() {
        }

        /**
         * No fields are defined, so every field found is handed to TProtocolUtil.skip.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes nothing but the stop marker, which the Client's read of this type consumes to
         * reach the message end.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("discoveryComplete_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as discoveryComplete_args, with explorerId as field 1 of string kind. There is
     * no matching result type because searchComplete gets no reply.
     */
    @SuppressWarnings("serial")
    public static final class searchComplete_args implements Serializable {
        public searchComplete_args() {
        }

        private static final TField EXPLORER_ID_FIELD_DESC = new TField(
                "explorerId", (byte) 11, (short) 1);
        public String explorerId;

        public searchComplete_args(String explorerId) {
            this.explorerId = explorerId;
        }

        /**
         * Decodes like discoveryComplete_args.read. A field 1 of any kind other than string is
         * skipped, leaving explorerId as it was (null for a fresh instance).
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
                            this.explorerId = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Omits explorerId when it is null, so an empty struct with only a stop marker is a valid
         * encoding.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("searchComplete_args");
            oprot.writeStructBegin(struct);
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Argument body for serviceRemoved: device is field 1 and descriprion is field 2, both of
     * struct kind 12, and explorerId is field 3 of string kind 11.
     */
    @SuppressWarnings("serial")
    public static final class serviceRemoved_args implements Serializable {
        public serviceRemoved_args() {
        }

        private static final TField DEVICE_FIELD_DESC = new TField("device",
                (byte) 12, (short) 1);
        private static final TField DESCRIPRION_FIELD_DESC = new TField(
                "descriprion", (byte) 12, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField(
                "explorerId", (byte) 11, (short) 3);
        public Device device;
        public Description descriprion;
        public String explorerId;

        public serviceRemoved_args(Device device, Description descriprion,
                                   String explorerId) {
            this.device = device;
            this.descriprion = descriprion;
            this.explorerId = explorerId;
        }

        /**
         * For struct fields, a fresh Device or Description is created and reads its own nested
         * body from the same protocol. That nested read must stop at its own stop marker before
         * readFieldEnd runs here, or the outer loop would misread the next header.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                // Fields arriving under a known number but with the wrong kind are skipped, not
                // rejected, so the matching member stays null in a fresh instance.
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.device = new Device();
                            this.device.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 12) {
                            this.descriprion = new Description();
                            this.descriprion.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 3:
                        if (field.type == 11) {
                            this.explorerId = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Each of the three fields is written only when non-null, in number order 1, 2, 3. Nested
         * structs write themselves between writeFieldBegin and writeFieldEnd, and a receiver sees
         * null for any field left out.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("serviceRemoved_args");
            oprot.writeStructBegin(struct);
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.descriprion != null) {
                oprot.writeFieldBegin(DESCRIPRION_FIELD_DESC);
                this.descriprion.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same three fields, numbers and kinds as serviceRemoved_args; only the struct name written on
     * the wire differs.
     */
    @SuppressWarnings("serial")
    public static final class serviceAdded_args implements Serializable {
        public serviceAdded_args() {
        }

        private static final TField DEVICE_FIELD_DESC = new TField("device",
                (byte) 12, (short) 1);

        private static final TField DESCRIPRION_FIELD_DESC = new TField(
                "descriprion", (byte) 12, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField(
                "explorerId", (byte) 11, (short) 3);
        public Device device;
        public Description descriprion;
        public String explorerId;

        public serviceAdded_args(Device device, Description descriprion,
                                 String explorerId) {
            this.device = device;
            this.descriprion = descriprion;
            this.explorerId = explorerId;
        }

        /**
         * Same decoding rules as serviceRemoved_args.read: device and descriprion are rebuilt
         * through their own read, and mismatched or unknown fields are skipped.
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
                        if (field.type == 12) {
                            this.device = new Device();
                            this.device.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 2:
                        if (field.type == 12) {
                            this.descriprion = new Description();
                            this.descriprion.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    case 3:
                        if (field.type == 11) {
                            this.explorerId = iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes only the non-null members, then the stop marker that Processor's read relies on
         * to end its loop.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("serviceAdded_args");
            oprot.writeStructBegin(struct);
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.descriprion != null) {
                oprot.writeFieldBegin(DESCRIPRION_FIELD_DESC);
                this.descriprion.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Interface RegistrarCb used to define device/service callbacks
     */
    public interface Iface {
        /**
         * Invoked when a service added on a discovered device
         *
         * @param device       The Device associated with the discovered service.
         * @param description  The description of the discovered service.
         * @param explorerUuid Unique id associated with device explorer that
         *                     discovered this
         */
        void serviceAdded(Device device, Description description,
                          String explorerUuid) throws TException;

        /**
         * Invoked when a service removed from device
         *
         * @param device       The Device associated with the discovered service.
         * @param description  The description of the discovered service.
         * @param explorerUuid Unique id associated with device explorer that
         *                     discovered this
         */
        void serviceRemoved(Device device, Description description,
                            String explorerUuid) throws TException;

        /**
         * Called back to indicate the search is complete.
         */
        void searchComplete(String explorerId) throws TException;

        /**
         * Called back to indicate the discovery is complete.
         */
        void discoveryComplete(String explorerId);
    }

    /**
     * Client that sends the callbacks over the given protocols
     */
    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        /**
         * Builds clients for code that obtains them through the TServiceClientFactory contract.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            /**
             * Uses one protocol for both directions, which suits a single two-way connection.
             */
            public Client getClient(TProtocol iprot) {
                return new Client(iprot, iprot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Keeps its own references to both protocols; every call method below reads and writes
         * through iprot_ and oprot_ declared in this class.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Sequence-id counter. It starts at 0, so the first call sends 1, and each of the four
         * call methods pre-increments it. The increment is not synchronized, so concurrent callers
         * need outside locking to keep ids distinct.
         */
        protected int seqid_;

        /**
         * Sends a call message (type 1) and returns after flushing, without reading any reply. A
         * failure on the receiving side is therefore not reported here; only errors from writing
         * or flushing surface as TException.
         */
        public void serviceAdded(Device device, Description descriprion,
                                 String explorerId) throws TException {
            this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("serviceAdded",
                    (byte) 1, ++this.seqid_));
            serviceAdded_args args = new serviceAdded_args(device,
                    descriprion, explorerId);
            // The args are written between writeMessageBegin and writeMessageEnd so that the
            // receiver finds the body directly after the header.
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing pushes the framed message out; without it, the bytes may stay buffered in
            // the transport.
            this.oprot_.getTransport().flush();
        }

        /**
         * Same one-way pattern as serviceAdded, under the name serviceRemoved, which Processor
         * matches exactly.
         */
        public void serviceRemoved(Device device, Description descriprion,
                                   String explorerId) throws TException {
            this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("serviceRemoved",
                    (byte) 1, ++this.seqid_));
            serviceRemoved_args args = new serviceRemoved_args(device,
                    descriprion, explorerId);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * One-way as well: the seqid is sent, but no reply is read, so it is never checked for
         * this call.
         */
        public void searchComplete(String explorerId) throws TException {
            this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("searchComplete",
                    (byte) 1, ++this.seqid_));
            searchComplete_args args = new searchComplete_args(explorerId);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * The only round-trip call: after sending, it blocks reading the reply from iprot_. Iface
         * declares no checked exception for this method, so any Throwable, TException included, is
         * passed through rethrow rather than wrapped.
         */
        public void discoveryComplete(String explorerId) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "discoveryComplete", (byte) 1, ++this.seqid_));
                discoveryComplete_args args = new discoveryComplete_args(
                        explorerId);
                args.write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                // Reads the reply header. An exception reply is decoded and thrown. A reply whose
                // seqid differs from the one just sent raises code 4, the bad-sequence-id code.
                // Otherwise the empty result body is consumed.
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                // message type 3 is an exception reply
                if (msg.type == (byte) 3) {
                    TApplicationException x = TApplicationException
                            .readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                }
                // Example: if this call sent seqid 5 and the reply header carries 4, the reply is
                // rejected as belonging to another exchange.
                if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4,
                            "discoveryComplete failed: out of sequence response");
                }
                // The body has no fields, but it must still be read so that the stream is aligned
                // for the next message.
                new discoveryComplete_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException rethrow(
                Throwable t) throws T {
            // The cast to T is unchecked and erased, so the original Throwable is thrown
            // unchanged. The declared RuntimeException return type only lets callers write throw
            // rethrow(t).
            throw (T) t;
        }
    }

    /**
     * Dispatches incoming calls to the Iface implementation
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The target every decoded call is handed to; it is set once by the constructor.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Reads the message header itself and then delegates to the three-argument form.
         */
        public boolean process(TProtocol iprot, TProtocol oprot)
                throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * Takes a header the caller has already read, or reads one itself. Returns true after
         * handling a known or unknown method, and false after a protocol error while decoding.
         * Only discoveryComplete gets a normal reply (message type 2); the other three calls write
         * nothing to oprot.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, org.apache.thrift.protocol.TMessage msgBegin)
                throws TException {
            if (msgBegin == null) {
                msgBegin = iprot.readMessageBegin();
            }
            // Saved before decoding so that error replies can still echo the caller's id.
            int msgSeqid = msgBegin.seqid;
            try {
                // Method names are compared exactly and case-sensitively against the strings
                // Client sends.
                if (msgBegin.name.equals("serviceAdded")) {
                    serviceAdded_args args = new serviceAdded_args();
                    args.read(iprot);
                    // The message end is read before the handler runs, so the input message is
                    // fully consumed even if the handler throws.
                    iprot.readMessageEnd();
                    // Exceptions from the handler, other than a TProtocolException, leave process
                    // without any reply being written.
                    this.iface_.serviceAdded(args.device, args.descriprion,
                            args.explorerId);
                } else if (msgBegin.name.equals("serviceRemoved")) {
                    serviceRemoved_args args = new serviceRemoved_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.iface_.serviceRemoved(args.device, args.descriprion,
                            args.explorerId);
                } else if (msgBegin.name.equals("searchComplete")) {
                    searchComplete_args args = new searchComplete_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.iface_.searchComplete(args.explorerId);
                } else if (msgBegin.name.equals("discoveryComplete")) {
                    discoveryComplete_args args = new discoveryComplete_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    discoveryComplete_result result = new discoveryComplete_result();
                    // The reply is written only after the handler returns, so a slow handler
                    // delays the Client, which is blocked in readMessageBegin.
                    this.iface_.discoveryComplete(args.explorerId);
                    // Message type 2 marks a normal reply; it echoes the received seqid so that
                    // the Client's sequence check passes.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                            "discoveryComplete", (byte) 2, msgSeqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // For an unknown method name, the arguments go to TProtocolUtil.skip and an error naming the
                    // method is sent back. process still returns true.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(
                            1, "Invalid method name: '" + msgBegin.name + "'");
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msgBegin.name,
                            (byte) 3, msgBegin.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                // Finishes the input message, then answers with an exception reply using code 7
                // (the protocol-error code) and the exception's message, under the original method
                // name and seqid.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(7,
                        e.getMessage());
                oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msgBegin.name,
                        (byte) 3, msgSeqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // Unlike the unknown-method path, a decoding failure makes process return false.
                return false;
            }
        }
    }
}
