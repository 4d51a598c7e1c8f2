/*
 * Carries a three-call discovery callback over Apache Thrift: a Client turns each Iface call into
 * a request message and blocks for its reply, and a Processor reads a request, dispatches it by
 * method name to a local Iface implementation and writes the reply. Each call has an args struct,
 * whose numbered fields hold the parameters, and a result struct with no fields, so a reply only
 * confirms completion or carries a TApplicationException. Sequence ids tie a reply to its request:
 * the Client bumps its counter per call and checks it on the reply, and the Processor echoes the
 * id it read.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TSerializable;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/** Callback of endpoint discovery: a service matching a listener's filter was found or lost, or a search ended. */
public class ServiceDiscoveryCb {
    /**
     * Calls a discovery listener receives; the Client sends each of them to a remote listener and
     * the Processor delivers each to a local one, all returning nothing.
     */
    public interface Iface {
        void serviceFound(Device device, Description service, String explorerId) throws TException;

        void serviceLost(Device device, Description service, String explorerId) throws TException;

        void searchComplete(String explorerId) throws TException;
    }

    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        public static class Factory implements TServiceClientFactory<Client> {
            /**
             * One protocol object serves both to write requests and to read replies.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Input and output may be separate protocols, as the two-argument factory method allows.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        private void send(String name, TSerializable args) throws TException {
            // seqid_ is incremented before the message is written, so each call gets a new id, and
            // receive later expects that same id back.
            oprot_.writeMessageBegin(new TMessage(name, (byte) 1, ++seqid_));
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing pushes the buffered request out before the caller starts waiting in
            // receive.
            oprot_.getTransport().flush();
        }

        /**
         * Must follow the matching send, because it checks the reply against the seqid_ that send
         * just set.
         */
        private void receive(TSerializable result, String name) throws TException {
            TMessage msg = iprot_.readMessageBegin();
            // Type 3 is what Processor.reply writes with a TApplicationException body; the error
            // is read, the message closed so the input stays aligned, and then thrown to the
            // caller.
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // A reply with a different id, such as 6 while seqid_ is 7, answers some other request
            // and is rejected before its body is read.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name + " failed: out of sequence response");
            }
            // Result structs here have no fields, so this only consumes the body up to its stop
            // marker.
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Synchronous: returns only after the listener side replies, and any error it reported is
         * thrown as a TApplicationException.
         */
        public void serviceFound(Device device, Description service, String explorerId) throws TException {
            send("serviceFound", new serviceFound_args(device, service, explorerId));
            serviceFound_result result = new serviceFound_result();
            receive(result, "serviceFound");
        }

        /**
         * Same round trip as serviceFound, under the name serviceLost, which the Processor
         * dispatches on.
         */
        public void serviceLost(Device device, Description service, String explorerId) throws TException {
            send("serviceLost", new serviceLost_args(device, service, explorerId));
            serviceLost_result result = new serviceLost_result();
            receive(result, "serviceLost");
        }

        /**
         * Sends only explorerId; the round trip is the same as for the other two calls.
         */
        public void searchComplete(String explorerId) throws TException {
            send("searchComplete", new searchComplete_args(explorerId));
            searchComplete_result result = new searchComplete_result();
            receive(result, "searchComplete");
        }
    }

    /**
     * Wraps one Iface implementation; each process call serves exactly one incoming message.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private final I iface_;

        public Processor(I iface) {
            this.iface_ = iface;
        }

        /**
         * Reads the message header, decodes the args struct chosen by its name, closes the input
         * message, and only then calls the handler; the reply goes out after the handler returns,
         * carrying the request's name and seqid.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            TMessage msg = iprot.readMessageBegin();
            TSerializable result;
            try {
                if (msg.name.equals("serviceFound")) {
                    serviceFound_args a = new serviceFound_args();
                    a.read(iprot);
                    // The input message is finished before the handler runs, so a handler error
                    // cannot leave unread bytes of this request behind.
                    iprot.readMessageEnd();
                    iface_.serviceFound(a.device, a.service, a.explorerId);
                    result = new serviceFound_result();
                } else if (msg.name.equals("serviceLost")) {
                    serviceLost_args a = new serviceLost_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    iface_.serviceLost(a.device, a.service, a.explorerId);
                    result = new serviceLost_result();
                } else if (msg.name.equals("searchComplete")) {
                    searchComplete_args a = new searchComplete_args();
                    a.read(iprot);
                    iprot.readMessageEnd();
                    iface_.searchComplete(a.explorerId);
                    result = new searchComplete_result();
                } else {
                    // An unknown name still has its args struct on the wire; it is skipped as one
                    // struct so the next message starts cleanly, then UNKNOWN_METHOD is sent back
                    // and true returned.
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
            // Success reply: the empty result struct that the Client's receive reads.
            reply(oprot, msg, (byte) 2, result);
            return true;
        }

        private static void reply(TProtocol oprot, TMessage msg, byte type, TSerializable body) throws TException {
            // Echoing the request's seqid is what lets the Client's sequence check pass.
            oprot.writeMessageBegin(new TMessage(msg.name, type, msg.seqid));
            body.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }

    /**
     * Parameters of serviceFound; each may be null, and a null one is left off the wire.
     */
    public static final class serviceFound_args implements TSerializable, Serializable {
        /**
         * Each descriptor gives a field's wire name, type and id; read matches the same ids and
         * types, so a change here needs the same change in read.
         */
        private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
        private static final TField SERVICE_FIELD_DESC = new TField("service", (byte) 12, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);
        public Device device;
        public Description service;
        public String explorerId;

        public serviceFound_args() {
        }

        public serviceFound_args(Device device, Description service, String explorerId) {
            this();
            this.device = device;
            this.service = service;
            this.explorerId = explorerId;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                // A field of type 0 is the stop marker that write ends with; validate checks
                // nothing, so any field not sent stays null.
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    validate();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A matching id with an unexpected type is skipped whole, leaving device
                        // null instead of misreading the stream.
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A fresh Device is made for each occurrence, so a repeated field 1
                        // replaces the earlier value.
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.service = new Description();
                        this.service.read(iprot);
                        break;
                    case (short) 3:
                        // explorerId must arrive as type 11, the type readString is used for here;
                        // anything else is skipped.
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
                        break;
                    default:
                        // Unknown ids are skipped, so a sender with extra fields can still be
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
            oprot.writeStructBegin(new TStruct("serviceFound_args"));
            // Null fields are omitted and read then leaves them null, so null values round-trip.
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.service != null) {
                oprot.writeFieldBegin(SERVICE_FIELD_DESC);
                this.service.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerId != null) {
                oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
                oprot.writeString(this.explorerId);
                oprot.writeFieldEnd();
            }
            // The stop marker is what ends read's loop on the other side.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply body for serviceFound: read skips every field it meets and write sends only the
     * stop marker.
     */
    public static final class serviceFound_result implements TSerializable, Serializable {

        public serviceFound_result() {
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
                    default:
                        // No field is known, so each one is skipped whole.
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
            oprot.writeStructBegin(new TStruct("serviceFound_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Parameters of serviceLost, laid out like serviceFound_args with ids 1, 2 and 3 for device,
     * service and explorerId.
     */
    public static final class serviceLost_args implements TSerializable, Serializable {
        private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
        private static final TField SERVICE_FIELD_DESC = new TField("service", (byte) 12, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);
        public Device device;
        public Description service;
        public String explorerId;

        public serviceLost_args() {
        }

        public serviceLost_args(Device device, Description service, String explorerId) {
            this();
            this.device = device;
            this.service = service;
            this.explorerId = explorerId;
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
                        // A device field of another type is skipped, leaving device null.
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Each occurrence of field 2 builds a new Description, replacing any
                        // earlier one.
                        this.service = new Description();
                        this.service.read(iprot);
                        break;
                    case (short) 3:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
                        break;
                    default:
                        // Unknown ids are skipped so extra fields from a sender do no harm.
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
            oprot.writeStructBegin(new TStruct("serviceLost_args"));
            // Null members are not written, so the reader gets them back as null.
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.service != null) {
                oprot.writeFieldBegin(SERVICE_FIELD_DESC);
                this.service.write(oprot);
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
     * Empty reply body for serviceLost, with the same skip-all read and stop-only write.
     */
    public static final class serviceLost_result implements TSerializable, Serializable {

        public serviceLost_result() {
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
            oprot.writeStructBegin(new TStruct("serviceLost_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Parameters of searchComplete; holds explorerId alone.
     */
    public static final class searchComplete_args implements TSerializable, Serializable {
        /**
         * Id 1 here must match case 1 in read; serviceFound_args and serviceLost_args use id 3 for
         * the same name.
         */
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 1);
        public String explorerId;

        public searchComplete_args() {
        }

        public searchComplete_args(String explorerId) {
            this();
            this.explorerId = explorerId;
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
                        // A non-string field 1 is skipped, so explorerId stays null.
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.explorerId = iprot.readString();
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
            oprot.writeStructBegin(new TStruct("searchComplete_args"));
            // A null explorerId yields an empty struct, which read turns back into a null
            // explorerId.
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
     * Empty reply body for searchComplete; reading it only consumes fields up to the stop marker.
     */
    public static final class searchComplete_result implements TSerializable, Serializable {

        public searchComplete_result() {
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
            oprot.writeStructBegin(new TStruct("searchComplete_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }
}
