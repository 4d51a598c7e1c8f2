/*
 * Carries a registrar's 24 remote operations over Apache Thrift and holds both ends of each. Iface
 * is the contract, Client encodes each call and decodes its reply, and Processor decodes a
 * request, runs a local Iface and writes the reply. Every operation has a nested args struct and a
 * result struct, which the two ends read and write in mirror order. A call flows from a Client
 * method through args.write and a flush, into Processor.process, the handler and result.write,
 * then back through the Client's result.read. Peers share only the wire format, so method names,
 * field ids and type bytes must agree on both sides.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Registrar has no fields or methods of its own. It only groups the contract, the client, the
 * processor and the per-operation structs as static nested types, so each can be used without an
 * outer instance.
 */
@SuppressWarnings("unused")
public class Registrar {
    /**
     * Nine of the 24 operations declare TException: registerService, search, searchAll,
     * cancelSearch, getFilteredServices, getDevice, getConnectionInfo, setDiscoverable and
     * getAppId. The other fifteen declare no checked exception. Their Client versions therefore
     * catch Throwable and rethrow it through sneakyThrow, and a local implementation of those
     * fifteen can only throw unchecked exceptions unless it rethrows the same way.
     */
    public interface Iface {

        /**
         * The Client returns the Description read from reply field 0. A reply without that field
         * becomes TApplicationException code 5 instead of a null return.
         */
        Description registerService(Description description, List<String> internalTransportsSupported) throws TException;

        void deregisterService(Description description);

        /**
         * accessLevel travels as an i32 and version as an i16, and both are written even when they
         * are 0. Null strings are left out of the request.
         */
        DeviceCallback registerCallback(String cbIdPrefix, String internalTransport, int accessLevel, short version);

        void deregisterCallback(DeviceCallback cb);

        /**
         * Takes no arguments, so the request body is an empty struct. The Client returns the reply
         * list even when it is empty, and throws code 5 only when the list field is absent.
         */
        List<Description> getLocalRegisteredServices();

        void search(Description sd, List<String> explorerIds) throws TException;

        /**
         * Same arguments as search plus accountOnly, which is always sent. A receiver that gets no
         * field 3 sees false.
         */
        void searchAll(Description sd, List<String> explorerIds, boolean accountOnly) throws TException;

        void cancelSearch(List<String> explorerIds) throws TException;

        void addRegistrarListener(DeviceCallback listener);

        void removeRegistrarListener(DeviceCallback listener);

        List<Device> getKnownDevices(DescriptionFilter filter);

        /**
         * The parameter travels in the args field named devices, with id 1. The reply carries
         * nothing back.
         */
        void verifyConnectivity(List<Device> destinationDevices);

        List<Description> getFilteredServices(DescriptionFilter filter) throws TException;

        List<DeviceServices> getAllServices();

        List<Description> getServicesByDevice(Device device);

        /**
         * If the handler returns null, the reply has no field 0, and the Client reports that as
         * TApplicationException code 5 rather than returning null.
         */
        Device getDevice(String uuid) throws TException;

        ConnectionInfo getConnectionInfo(String uuid) throws TException;

        void clearDiscoveredCache();

        List<String> getAvailableExplorers();

        /**
         * isDiscoverable and timeout are always sent, as bool field 1 and i32 field 2. explorerIds
         * is field 3 and is left out when null.
         */
        void setDiscoverable(boolean isDiscoverable, int timeout, List<String> explorerIds) throws TException;

        void registerDataExporter(Description dataExporter, List<String> supportedServices);

        void deregisterDataExporter(Description dataExporter);

        /**
         * A void operation whose reply is empty. The Client still waits for and reads that reply,
         * so against this file's Processor the call returns only after the handler has run.
         */
        void whisperlinkConsumerInit(String id);

        String getAppId(String sid) throws TException;
    }

    // Client implementation of the client interface
    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        /**
         * Replies are read from this protocol. Every Client method reads exactly one reply message
         * here after writing its request.
         */
        protected TProtocol iprot_;
        /**
         * Requests are written to this protocol. Each request is flushed before its reply is
         * awaited.
         */
        protected TProtocol oprot_;
        /**
         * Sequence number of the last request sent. Each call pre-increments it, so a new client's
         * first request carries 1 and the reply must echo 1. After Integer.MAX_VALUE it wraps to
         * Integer.MIN_VALUE, and matching still works because only equality is checked.
         */
        protected int seqid_;

        /**
         * Hands both protocols to TServiceClient and keeps its own copies, which are the ones the
         * call methods here use. Passing the same TProtocol twice, as Factory.getClient(prot)
         * does, makes requests and replies share one protocol object.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            seqid_ = 0;
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * Returns the protocol captured at construction, the one replies are read from.
         */
        public TProtocol getInputProtocol() {
            return iprot_;
        }

        public TProtocol getOutputProtocol() {
            return oprot_;
        }

        /**
         * Round trip for registerService: write a CALL message carrying the args struct, flush,
         * then read one reply. An EXCEPTION reply is turned into the TApplicationException it
         * carries. A reply with the wrong seqid fails with code 4, and a result that holds no
         * Description fails with code 5. The method is declared to throw TException, so it needs
         * no catch wrapper.
         */
        public Description registerService(Description description, List<String> internalTransportsSupported) throws TException {
            // Message type 1 is Thrift CALL. The name must equal one the Processor matches, or the
            // peer answers with code 1. The pre-increment gives this request a fresh seqid before
            // any byte is written.
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerService", (byte)1, ++seqid_));
            registerService_args args = new registerService_args();
            args.description = description;
            args.internalTransportsSupported = internalTransportsSupported;
            // The args struct writes only non-null fields. A null description therefore reaches
            // the server as a missing field 1 and is read there as null.
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Transports may buffer output. Without the flush the request could stay local while
            // readMessageBegin below waits for a reply that never comes.
            oprot_.getTransport().flush();

            // Blocks until a reply header arrives. The header gives the message type and the seqid
            // to check.
            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            // Type 3 is Thrift EXCEPTION: the body is a TApplicationException, not a result
            // struct, so it is read as one and thrown. This test comes before the seqid test, so
            // an exception reply is thrown whatever seqid it carries.
            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                // Finishing the message before throwing leaves the input at the next message
                // boundary.
                iprot_.readMessageEnd();
                throw tae;
            }
            // Code 4 is Thrift BAD_SEQUENCE_ID. For example, after two calls seqid_ is 2, and a
            // reply carrying 1 fails here. The throw comes before the reply body is read.
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "registerService failed: out of sequence response");
            }

            registerService_result result = new registerService_result();
            // Reads field 0 if present and skips any other field ids. A server that adds result
            // fields therefore does not break this read.
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Only a reply that carried field 0 with type 12 sets success; anything else leaves it
            // null.
            if (result.success != null) {
                return result.success;
            }

            // Code 5 is Thrift MISSING_RESULT. It is reached when the reply had no usable field 0,
            // for example when the server-side handler returned null.
            throw new TApplicationException(5, "registerService failed: unknown result");
        }

        /**
         * Same round trip as registerService, but Iface declares no checked exception here. The
         * whole exchange therefore sits in a try that hands any Throwable, TException included, to
         * sneakyThrow, which throws it unchanged instead of wrapping it.
         */
        public void deregisterService(Description description) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterService", (byte)1, ++seqid_));
                deregisterService_args args = new deregisterService_args();
                args.description = description;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "deregisterService failed: out of sequence response");
                }

                // The empty result struct is read to consume the reply body. Without it, the
                // reply's stop byte would sit in front of the next call's reply and be misread as
                // part of it.
                deregisterService_result result = new deregisterService_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                // sneakyThrow always throws, so the catch never completes normally. The caller
                // sees the original exception type, for instance a TTransportException raised by
                // flush.
                sneakyThrow(e);
            }
        }

        /**
         * Sends cbIdPrefix and internalTransport as strings, accessLevel as i32 and version as
         * i16, and expects a DeviceCallback back in reply field 0.
         */
        public DeviceCallback registerCallback(String cbIdPrefix, String internalTransport, int accessLevel, short version) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerCallback", (byte)1, ++seqid_));
                registerCallback_args args = new registerCallback_args();
                args.cbIdPrefix = cbIdPrefix;
                args.internalTransport = internalTransport;
                args.accessLevel = accessLevel;
                // accessLevel and version are primitives and are always written, even when 0, so
                // the server cannot tell a passed 0 from an unset value.
                args.version = version;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "registerCallback failed: out of sequence response");
                }

                registerCallback_result result = new registerCallback_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }

                // Code 5 when the reply carried no DeviceCallback. It is thrown inside the try, so
                // it passes through the catch and sneakyThrow unchanged.
                throw new TApplicationException(5, "registerCallback failed: unknown result");
            } catch (Throwable e) {
                sneakyThrow(e);
            }
            // Never reached, since sneakyThrow always throws. The compiler cannot see that and
            // needs a return on every path.
            return null;
        }

        /**
         * Sends the DeviceCallback as struct field 1; the reply carries no fields. A null cb is
         * left out of the request and arrives at the handler as null.
         */
        public void deregisterCallback(DeviceCallback cb) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterCallback", (byte)1, ++seqid_));
                deregisterCallback_args args = new deregisterCallback_args();
                args.cb = cb;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "deregisterCallback failed: out of sequence response");
                }

                deregisterCallback_result result = new deregisterCallback_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * No arguments, so the request is an empty struct, written so the message keeps its usual
         * header, body and end. The returned list may be empty; only a missing list gives code 5.
         */
        public List<Description> getLocalRegisteredServices() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalRegisteredServices", (byte)1, ++seqid_));
                getLocalRegisteredServices_args args = new getLocalRegisteredServices_args();
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getLocalRegisteredServices failed: out of sequence response");
                }

                getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }

                throw new TApplicationException(5, "getLocalRegisteredServices failed: unknown result");
            } catch (Throwable e) {
                sneakyThrow(e);
            }
            return null;
        }

        /**
         * Declared to throw TException, so this void call has no catch wrapper, and transport and
         * protocol failures reach the caller directly.
         */
        public void search(Description sd, List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("search", (byte)1, ++seqid_));
            search_args args = new search_args();
            args.sd = sd;
            args.explorerIds = explorerIds;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "search failed: out of sequence response");
            }

            search_result result = new search_result();
            result.read(iprot_);
            // The reply body is read even though it carries nothing, so the input is positioned
            // for the next call.
            iprot_.readMessageEnd();
        }

        /**
         * Like search with one more field. accountOnly is a primitive and is always written, so
         * false is sent explicitly rather than left out.
         */
        public void searchAll(Description sd, List<String> explorerIds, boolean accountOnly) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("searchAll", (byte)1, ++seqid_));
            searchAll_args args = new searchAll_args();
            args.sd = sd;
            args.explorerIds = explorerIds;
            args.accountOnly = accountOnly;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "searchAll failed: out of sequence response");
            }

            searchAll_result result = new searchAll_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * explorerIds becomes field 1 of cancelSearch_args, not field 2 as in search_args; field
         * ids are scoped to each struct.
         */
        public void cancelSearch(List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("cancelSearch", (byte)1, ++seqid_));
            cancelSearch_args args = new cancelSearch_args();
            args.explorerIds = explorerIds;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "cancelSearch failed: out of sequence response");
            }

            cancelSearch_result result = new cancelSearch_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Sends the listener as struct field 1. The reply carries no fields, so the outcome shows
         * only as a normal return or a thrown exception.
         */
        public void addRegistrarListener(DeviceCallback listener) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("addRegistrarListener", (byte)1, ++seqid_));
                addRegistrarListener_args args = new addRegistrarListener_args();
                args.listener = listener;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "addRegistrarListener failed: out of sequence response");
                }

                addRegistrarListener_result result = new addRegistrarListener_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * Mirror of addRegistrarListener under its own method name, which is what makes the
         * Processor route it to removeRegistrarListener.
         */
        public void removeRegistrarListener(DeviceCallback listener) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("removeRegistrarListener", (byte)1, ++seqid_));
                removeRegistrarListener_args args = new removeRegistrarListener_args();
                args.listener = listener;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "removeRegistrarListener failed: out of sequence response");
                }

                removeRegistrarListener_result result = new removeRegistrarListener_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * A null filter is left out of the request and reaches the handler as null. The Device
         * list comes back in reply field 0 as a list of structs.
         */
        public List<Device> getKnownDevices(DescriptionFilter filter) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getKnownDevices", (byte)1, ++seqid_));
                getKnownDevices_args args = new getKnownDevices_args();
                args.filter = filter;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getKnownDevices failed: out of sequence response");
                }

                getKnownDevices_result result = new getKnownDevices_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }

                throw new TApplicationException(5, "getKnownDevices failed: unknown result");
            } catch (Throwable e) {
                sneakyThrow(e);
            }
            return null;
        }

        /**
         * The parameter destinationDevices is stored in args.devices and written as list field 1
         * with struct elements. A null list is left out.
         */
        public void verifyConnectivity(List<Device> destinationDevices) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("verifyConnectivity", (byte)1, ++seqid_));
                verifyConnectivity_args args = new verifyConnectivity_args();
                args.devices = destinationDevices;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "verifyConnectivity failed: out of sequence response");
                }

                verifyConnectivity_result result = new verifyConnectivity_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * Declared to throw TException, so there is no catch wrapper. Returns the Description list
         * from field 0, or fails with code 5 when that field is absent.
         */
        public List<Description> getFilteredServices(DescriptionFilter filter) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFilteredServices", (byte)1, ++seqid_));
            getFilteredServices_args args = new getFilteredServices_args();
            args.filter = filter;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "getFilteredServices failed: out of sequence response");
            }

            getFilteredServices_result result = new getFilteredServices_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }

            throw new TApplicationException(5, "getFilteredServices failed: unknown result");
        }

        /**
         * No arguments. Each element of the returned list is a DeviceServices struct decoded by
         * getAllServices_result.read.
         */
        public List<DeviceServices> getAllServices() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAllServices", (byte)1, ++seqid_));
                getAllServices_args args = new getAllServices_args();
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getAllServices failed: out of sequence response");
                }

                getAllServices_result result = new getAllServices_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }

                throw new TApplicationException(5, "getAllServices failed: unknown result");
            } catch (Throwable e) {
                sneakyThrow(e);
            }
            return null;
        }

        /**
         * Sends one Device as struct field 1 and returns the Description list from reply field 0.
         */
        public List<Description> getServicesByDevice(Device device) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getServicesByDevice", (byte)1, ++seqid_));
                getServicesByDevice_args args = new getServicesByDevice_args();
                args.device = device;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getServicesByDevice failed: out of sequence response");
                }

                getServicesByDevice_result result = new getServicesByDevice_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }

                throw new TApplicationException(5, "getServicesByDevice failed: unknown result");
            } catch (Throwable e) {
                sneakyThrow(e);
            }
            return null;
        }

        /**
         * Sends uuid as string field 1. A reply without a Device fails with code 5, so the caller
         * gets an exception, not null, when the server returned no Device.
         */
        public Device getDevice(String uuid) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDevice", (byte)1, ++seqid_));
            getDevice_args args = new getDevice_args();
            args.uuid = uuid;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "getDevice failed: out of sequence response");
            }

            getDevice_result result = new getDevice_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }

            throw new TApplicationException(5, "getDevice failed: unknown result");
        }

        /**
         * Same shape as getDevice, returning a ConnectionInfo struct from field 0.
         */
        public ConnectionInfo getConnectionInfo(String uuid) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getConnectionInfo", (byte)1, ++seqid_));
            getConnectionInfo_args args = new getConnectionInfo_args();
            args.uuid = uuid;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "getConnectionInfo failed: out of sequence response");
            }

            getConnectionInfo_result result = new getConnectionInfo_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }

            throw new TApplicationException(5, "getConnectionInfo failed: unknown result");
        }

        /**
         * No arguments and no result fields. The call returns once the empty reply has been read.
         */
        public void clearDiscoveredCache() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("clearDiscoveredCache", (byte)1, ++seqid_));
                clearDiscoveredCache_args args = new clearDiscoveredCache_args();
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "clearDiscoveredCache failed: out of sequence response");
                }

                clearDiscoveredCache_result result = new clearDiscoveredCache_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * Returns a list of strings read from reply field 0, whose list header names element type
         * 11.
         */
        public List<String> getAvailableExplorers() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAvailableExplorers", (byte)1, ++seqid_));
                getAvailableExplorers_args args = new getAvailableExplorers_args();
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getAvailableExplorers failed: out of sequence response");
                }

                getAvailableExplorers_result result = new getAvailableExplorers_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }

                throw new TApplicationException(5, "getAvailableExplorers failed: unknown result");
            } catch (Throwable e) {
                sneakyThrow(e);
            }
            return null;
        }

        /**
         * Declared to throw TException, so no wrapper. isDiscoverable and timeout are always
         * written; explorerIds only when non-null.
         */
        public void setDiscoverable(boolean isDiscoverable, int timeout, List<String> explorerIds) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setDiscoverable", (byte)1, ++seqid_));
            setDiscoverable_args args = new setDiscoverable_args();
            args.isDiscoverable = isDiscoverable;
            args.timeout = timeout;
            args.explorerIds = explorerIds;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "setDiscoverable failed: out of sequence response");
            }

            setDiscoverable_result result = new setDiscoverable_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
        }

        /**
         * Sends dataExporter as struct field 1 and supportedServices as string list field 2. Each
         * is left out when null, independently of the other.
         */
        public void registerDataExporter(Description dataExporter, List<String> supportedServices) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerDataExporter", (byte)1, ++seqid_));
                registerDataExporter_args args = new registerDataExporter_args();
                args.dataExporter = dataExporter;
                args.supportedServices = supportedServices;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "registerDataExporter failed: out of sequence response");
                }

                registerDataExporter_result result = new registerDataExporter_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * Counterpart of registerDataExporter, carrying only the Description as field 1.
         */
        public void deregisterDataExporter(Description dataExporter) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterDataExporter", (byte)1, ++seqid_));
                deregisterDataExporter_args args = new deregisterDataExporter_args();
                args.dataExporter = dataExporter;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "deregisterDataExporter failed: out of sequence response");
                }

                deregisterDataExporter_result result = new deregisterDataExporter_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * Sends id as string field 1. A null id is left out, and the handler sees null.
         */
        public void whisperlinkConsumerInit(String id) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("whisperlinkConsumerInit", (byte)1, ++seqid_));
                whisperlinkConsumerInit_args args = new whisperlinkConsumerInit_args();
                args.id = id;
                args.write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();

                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

                if (msg.type == 3) {
                    TApplicationException tae = TApplicationException.readFrom(iprot_);

                    iprot_.readMessageEnd();
                    throw tae;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "whisperlinkConsumerInit failed: out of sequence response");
                }

                whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable e) {
                sneakyThrow(e);
            }
        }

        /**
         * Returns the string from reply field 0. An empty string counts as a result; only an
         * absent field gives code 5.
         */
        public String getAppId(String sid) throws TException {
            oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAppId", (byte)1, ++seqid_));
            getAppId_args args = new getAppId_args();
            args.sid = sid;
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();

            if (msg.type == 3) {
                TApplicationException tae = TApplicationException.readFrom(iprot_);

                iprot_.readMessageEnd();
                throw tae;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(4, "getAppId failed: out of sequence response");
            }

            getAppId_result result = new getAppId_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }

            throw new TApplicationException(5, "getAppId failed: unknown result");
        }

        /**
         * Throws e as it is while letting the compiler treat it as unchecked. The cast to T is
         * erased at run time, so no ClassCastException occurs and the original object, checked or
         * not, leaves the method. It never returns; the RuntimeException return type only allows a
         * caller to write throw sneakyThrow(e).
         */
        private static <T extends Throwable>RuntimeException sneakyThrow(Throwable e) throws T {
            throw (T)e;
        }

        /**
         * Lets Thrift code that takes a TServiceClientFactory build Client instances for one
         * protocol or a protocol pair.
         */
        public static class Factory implements TServiceClientFactory<Client> {

            public Factory() {}

            /**
             * Uses one protocol for both directions, the setup used when a single transport
             * carries both requests and replies.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }

        }

    }

    // the processor-dispatcher class
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The local implementation each decoded request is handed to. process calls it on the
         * calling thread, between reading the request and writing the reply.
         */
        private Iface iface_;

        /**
         * Stores the handler as given. With a null handler, the first request whose name matches
         * throws NullPointerException out of process.
         */
        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Lets the three-argument form read the message header itself by passing null.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * Handles exactly one request message: it decodes the args, calls the matching Iface
         * method and writes a REPLY with the same seqid. It returns true after any reply,
         * including the one for an unknown name, and false after a protocol error. Exceptions
         * thrown by the handler, other than TProtocolException, are not caught here and leave the
         * method with no reply written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, org.apache.thrift.protocol.TMessage msg) throws TException {
            // A caller that has already read the header, for example to route by name, passes it
            // in; otherwise it is read here.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Saved before the try so the catch can put it in its error reply.
            int seqid = msg.seqid;
            try {
                // Names are compared with equals in a fixed chain, so a request for the last name,
                // getAppId, first fails every earlier comparison. Each branch reads its args to
                // the end of the message before calling the handler, so the whole request is
                // consumed before any reply bytes are written.
                if (msg.name.equals("registerService")) {
                    registerService_args args = new registerService_args();
                    args.read(iprot);
                    // The request message is ended before the handler runs, so a handler exception
                    // still leaves the input at a message boundary.
                    iprot.readMessageEnd();

                    registerService_result result = new registerService_result();
                    // Whatever the handler returns becomes field 0. A null return is written as an
                    // absent field, which the client turns into code 5.
                    result.success = iface_.registerService(args.description, args.internalTransportsSupported);
                    // Type 2 is Thrift REPLY. Echoing the request's seqid is what lets the
                    // client's sequence check pass.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerService", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // The flush pushes the reply out before process returns, so the client's
                    // blocked readMessageBegin can proceed.
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("deregisterService")) {
                    deregisterService_args args = new deregisterService_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    deregisterService_result result = new deregisterService_result();
                    // Void handlers still get a reply: an empty result struct, written only after
                    // the handler returns, so the client learns when the work is done.
                    iface_.deregisterService(args.description);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterService", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("registerCallback")) {
                    registerCallback_args args = new registerCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    registerCallback_result result = new registerCallback_result();
                    // accessLevel and version come from the args as read. If the request lacked
                    // field 3 or field 4, the handler sees 0 for it.
                    result.success = iface_.registerCallback(args.cbIdPrefix, args.internalTransport, args.accessLevel, args.version);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerCallback", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("deregisterCallback")) {
                    deregisterCallback_args args = new deregisterCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    deregisterCallback_result result = new deregisterCallback_result();
                    iface_.deregisterCallback(args.cb);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterCallback", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getLocalRegisteredServices")) {
                    getLocalRegisteredServices_args args = new getLocalRegisteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
                    // The handler's list is written element by element; a null list becomes an
                    // absent field 0.
                    result.success = iface_.getLocalRegisteredServices();
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalRegisteredServices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("search")) {
                    search_args args = new search_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    search_result result = new search_result();
                    // args.sd or args.explorerIds is null when the request left that field out or
                    // sent it with an unexpected type.
                    iface_.search(args.sd, args.explorerIds);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("search", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("searchAll")) {
                    searchAll_args args = new searchAll_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    searchAll_result result = new searchAll_result();
                    // accountOnly is false when field 3 was missing. Its isset flag is set on read
                    // but is not passed to the handler.
                    iface_.searchAll(args.sd, args.explorerIds, args.accountOnly);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("searchAll", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("cancelSearch")) {
                    cancelSearch_args args = new cancelSearch_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    cancelSearch_result result = new cancelSearch_result();
                    iface_.cancelSearch(args.explorerIds);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("cancelSearch", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("addRegistrarListener")) {
                    addRegistrarListener_args args = new addRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    addRegistrarListener_result result = new addRegistrarListener_result();
                    // The listener is the DeviceCallback struct read from field 1, or null if that
                    // field was absent.
                    iface_.addRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("addRegistrarListener", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("removeRegistrarListener")) {
                    removeRegistrarListener_args args = new removeRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    removeRegistrarListener_result result = new removeRegistrarListener_result();
                    iface_.removeRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("removeRegistrarListener", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getKnownDevices")) {
                    getKnownDevices_args args = new getKnownDevices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getKnownDevices_result result = new getKnownDevices_result();
                    // getKnownDevices and getFilteredServices both take field 1 as a
                    // DescriptionFilter, and a null filter is passed through as null.
                    result.success = iface_.getKnownDevices(args.filter);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getKnownDevices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("verifyConnectivity")) {
                    verifyConnectivity_args args = new verifyConnectivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    verifyConnectivity_result result = new verifyConnectivity_result();
                    // The list arrives in args.devices even though the Iface parameter is named
                    // destinationDevices; on the wire only field id 1 matters.
                    iface_.verifyConnectivity(args.devices);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("verifyConnectivity", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getFilteredServices")) {
                    getFilteredServices_args args = new getFilteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getFilteredServices_result result = new getFilteredServices_result();
                    result.success = iface_.getFilteredServices(args.filter);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFilteredServices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getAllServices")) {
                    getAllServices_args args = new getAllServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getAllServices_result result = new getAllServices_result();
                    result.success = iface_.getAllServices();
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAllServices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getServicesByDevice")) {
                    getServicesByDevice_args args = new getServicesByDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getServicesByDevice_result result = new getServicesByDevice_result();
                    result.success = iface_.getServicesByDevice(args.device);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getServicesByDevice", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getDevice")) {
                    getDevice_args args = new getDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getDevice_result result = new getDevice_result();
                    // getDevice and getConnectionInfo receive a null uuid when field 1 was absent
                    // or not a string.
                    result.success = iface_.getDevice(args.uuid);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDevice", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getConnectionInfo")) {
                    getConnectionInfo_args args = new getConnectionInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getConnectionInfo_result result = new getConnectionInfo_result();
                    result.success = iface_.getConnectionInfo(args.uuid);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getConnectionInfo", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("clearDiscoveredCache")) {
                    clearDiscoveredCache_args args = new clearDiscoveredCache_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    clearDiscoveredCache_result result = new clearDiscoveredCache_result();
                    iface_.clearDiscoveredCache();
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("clearDiscoveredCache", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getAvailableExplorers")) {
                    getAvailableExplorers_args args = new getAvailableExplorers_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getAvailableExplorers_result result = new getAvailableExplorers_result();
                    result.success = iface_.getAvailableExplorers();
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAvailableExplorers", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("setDiscoverable")) {
                    setDiscoverable_args args = new setDiscoverable_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    setDiscoverable_result result = new setDiscoverable_result();
                    // Missing fields 1 or 2 reach the handler as false and 0, the Java defaults,
                    // since the isset flags are not consulted.
                    iface_.setDiscoverable(args.isDiscoverable, args.timeout, args.explorerIds);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setDiscoverable", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("registerDataExporter")) {
                    registerDataExporter_args args = new registerDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    registerDataExporter_result result = new registerDataExporter_result();
                    // Either field may be null, each independently, depending on what the request
                    // carried.
                    iface_.registerDataExporter(args.dataExporter, args.supportedServices);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerDataExporter", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("deregisterDataExporter")) {
                    deregisterDataExporter_args args = new deregisterDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    deregisterDataExporter_result result = new deregisterDataExporter_result();
                    iface_.deregisterDataExporter(args.dataExporter);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterDataExporter", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("whisperlinkConsumerInit")) {
                    whisperlinkConsumerInit_args args = new whisperlinkConsumerInit_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
                    iface_.whisperlinkConsumerInit(args.id);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("whisperlinkConsumerInit", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else if (msg.name.equals("getAppId")) {
                    getAppId_args args = new getAppId_args();
                    args.read(iprot);
                    iprot.readMessageEnd();

                    getAppId_result result = new getAppId_result();
                    // A null app id from the handler is written as an absent field 0 and reaches
                    // the client as code 5.
                    result.success = iface_.getAppId(args.sid);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAppId", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();

                    return true;
                } else {
                    // Branch for a method name not listed above. The body is handed to TProtocolUtil.skip with
                    // 12, the same byte the descriptors in this file give struct fields. Then the
                    // message end is read so the input is left at the next message.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    // Code 1 is Thrift UNKNOWN_METHOD. The unmatched name is echoed in the text so
                    // the caller can see what was asked for.
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    // The error reply reuses the request's name and seqid with type 3, EXCEPTION,
                    // which the client reads as a TApplicationException and throws.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name, (byte)3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    // Returns true: the unknown name counts as handled, since a complete error
                    // reply went out.
                    return true;
                }
            } catch (TProtocolException e) {
                // Entered when reading the args hit a protocol error such as a bad type or size.
                // The message end is read before the error reply is written.
                iprot.readMessageEnd();
                // Code 7 is Thrift PROTOCOL_ERROR; the decoder's message is passed on as the text.
                TApplicationException x = new TApplicationException(7, e.getMessage());
                // Uses the seqid saved before the try, so the client can match this error to its
                // request.
                oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name, (byte)3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // Returns false, unlike the unknown-method branch, to report that the request
                // could not be decoded.
                return false;
            }
        }

    }

    /**
     * Request body for registerService: field 1 is the Description and field 2 a list of strings.
     * Client writes it and Processor reads it. A null field is left out on write and comes back
     * null on read, so null and absent cannot be told apart.
     */
    public static final class registerService_args implements Serializable {
        public Description description;
        public List<String> internalTransportsSupported;

        /**
         * Type 12 is Thrift STRUCT and id 1 is the wire key. read switches on the same id and
         * type, so changing either here alone makes the peer drop the field.
         */
        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short)1);
        /**
         * Type 15 is Thrift LIST. The element type, 11 for strings, is given separately to
         * writeListBegin.
         */
        private static final TField INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC = new TField("internalTransportsSupported", (byte) 15, (short)2);

        /**
         * Leaves both fields null; read then fills only the fields present in the input.
         */
        public registerService_args() {
        }

        /**
         * Sets both fields at once. Client.registerService instead uses the no-argument
         * constructor and assigns the fields directly.
         */
        public registerService_args(Description description, List<String> internalTransportsSupported) {
            this();
            this.description = description;
            this.internalTransportsSupported = internalTransportsSupported;
        }

        /**
         * Reads fields in whatever order they arrive, until a field of type 0, Thrift STOP. Known
         * ids with the expected type are decoded and everything else is skipped, so a peer may
         * send fields in any order or add new ones.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                // Dispatch is by numeric id, not by name. A peer with a renamed field still
                // decodes, while one with a changed id does not.
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        // A fresh Description is created for each occurrence, so a repeated field
                        // 1 replaces the earlier value.
                        description = new Description();
                        description.read(iprot);
                    } else {
                        // Field 1 with a byte other than 12 is handed to TProtocolUtil.skip, and description
                        // keeps its previous value.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        // The list header gives the element count, and readString is called that
                        // many times. For example, a header of size 3 yields a three-element
                        // ArrayList, and size 0 gives an empty, non-null list.
                        TList list0 = iprot.readListBegin();
                        internalTransportsSupported = new ArrayList<String>();
                        for (int i0 = 0; i0 < list0.size; i0++)
                        {
                            String elem1;
                            elem1 = iprot.readString();
                            internalTransportsSupported.add(elem1);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids other than 1 and 2, such as fields from a peer with a longer definition,
                    // go to TProtocolUtil.skip and are not stored.
                    TProtocolUtil.skip(iprot, field.type);
                }
                // Every field, decoded or skipped, is closed with readFieldEnd so that protocols
                // which frame fields stay aligned.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes the non-null fields in id order, then a STOP. For example, with description set
         * and the list null, it writes field 1 followed by STOP.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("registerService_args");
            oprot.writeStructBegin(struct);
            if (description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                description.write(oprot);
                oprot.writeFieldEnd();
            }
            if (internalTransportsSupported != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC);
                // The header carries element type 11, Thrift STRING, and the list's size at the
                // time of writing.
                oprot.writeListBegin(new TList((byte) 11, internalTransportsSupported.size()));
                for (String _iter2 : internalTransportsSupported)
                {
                    oprot.writeString(_iter2);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // The STOP marker is what ends the reader's loop; without it the peer would read past
            // this struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for registerService, carrying the handler's Description in field 0. It has no
     * exception fields, so handler failures do not travel in this struct.
     */
    public static final class registerService_result implements Serializable {
        public Description success;

        /**
         * Id 0 is the slot for a return value, and the client looks only at this id.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);

        public registerService_result() {
        }

        public registerService_result(Description success) {
            this();
            this.success = success;
        }

        /**
         * Decodes field 0 when it has type 12. Other ids and types are skipped, which leaves
         * success null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 12) {
                        success = new Description();
                        success.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Omits field 0 when success is null; that is how a null handler result reaches the client
         * as a missing field.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("registerService_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for deregisterService, with the Description as struct field 1.
     */
    public static final class deregisterService_args implements Serializable {
        public Description description;

        private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short)1);

        public deregisterService_args() {
        }

        public deregisterService_args(Description description) {
            this();
            this.description = description;
        }

        /**
         * Same loop as the other readers: field 1 of type 12 is decoded and the rest is skipped,
         * until STOP.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        description = new Description();
                        description.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 1 only when description is non-null; otherwise the request body is just a
         * STOP.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("deregisterService_args");
            oprot.writeStructBegin(struct);
            if (description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                description.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply of deregisterService. It declares no fields; anything that arrives is passed to TProtocolUtil.skip.
     */
    public static final class deregisterService_result implements Serializable {

        /**
         * Nothing to set; the instance only gives read and write a receiver.
         */
        public deregisterService_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct, just the STOP marker, which is all a void reply carries.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("deregisterService_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for registerCallback, with two strings and two primitives. Since a primitive
     * cannot be null, isset flags record whether accessLevel and version were given.
     */
    public static final class registerCallback_args implements Serializable {
        public String cbIdPrefix;
        public String internalTransport;
        public int accessLevel;
        public short version;

        /**
         * Type 11 is Thrift STRING; read decodes id 1 only when it carries this type.
         */
        private static final TField CB_ID_PREFIX_FIELD_DESC = new TField("cbIdPrefix", (byte) 11, (short)1);
        private static final TField INTERNAL_TRANSPORT_FIELD_DESC = new TField("internalTransport", (byte) 11, (short)2);
        /**
         * Byte 8 goes with writeI32 and readI32 below. A peer that sends field 3 with another byte
         * has the value passed to TProtocolUtil.skip.
         */
        private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", (byte) 8, (short)3);
        /**
         * Type 6 is Thrift I16, matching writeI16 and readI16 on version.
         */
        private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 6, (short)4);

        /**
         * Index of accessLevel's flag in __isset_vector; the next constant is version's.
         */
        private static final int __ACCESSLEVEL_ISSET_ID = 0;
        private static final int __VERSION_ISSET_ID = 1;
        /**
         * One flag per primitive field, false until the constructor or read assigns the field.
         * write does not look at them.
         */
        private boolean[] __isset_vector = new boolean[2];

        public registerCallback_args() {
        }

        /**
         * Sets all four fields and both flags, so an instance built this way counts both
         * primitives as set.
         */
        public registerCallback_args(String cbIdPrefix, String internalTransport, int accessLevel, short version) {
            this();
            this.cbIdPrefix = cbIdPrefix;
            this.internalTransport = internalTransport;
            this.accessLevel = accessLevel;
            __isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
            this.version = version;
            __isset_vector[__VERSION_ISSET_ID] = true;
        }

        /**
         * Strings of type 11 come from ids 1 and 2, an i32 from id 3 and an i16 from id 4, and
         * each primitive also raises its flag. A field absent from the input keeps its Java
         * default, null or 0.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 11) {
                        cbIdPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        internalTransport = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // accessLevel's flag is raised only here and in the four-argument
                        // constructor.
                        accessLevel = iprot.readI32();
                        __isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 6) {
                        // A version sent with a byte other than 6 is not converted but handed to
                        // TProtocolUtil.skip.
                        version = iprot.readI16();
                        __isset_vector[__VERSION_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes the strings only when non-null but always writes accessLevel and version. For
         * example, a new registerCallback_args() with nothing set writes fields 3 and 4 as 0 and
         * nothing else.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("registerCallback_args");
            oprot.writeStructBegin(struct);
            if (cbIdPrefix != null) {
                oprot.writeFieldBegin(CB_ID_PREFIX_FIELD_DESC);
                oprot.writeString(cbIdPrefix);
                oprot.writeFieldEnd();
            }
            if (internalTransport != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORT_FIELD_DESC);
                oprot.writeString(internalTransport);
                oprot.writeFieldEnd();
            }
            // No null or flag check: the i32 value is written unconditionally.
            oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            oprot.writeI32(accessLevel);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(VERSION_FIELD_DESC);
            oprot.writeI16(version);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for registerCallback, with the DeviceCallback in field 0.
     */
    public static final class registerCallback_result implements Serializable {
        public DeviceCallback success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);

        public registerCallback_result() {
        }

        public registerCallback_result(DeviceCallback success) {
            this();
            this.success = success;
        }

        /**
         * Field 0 of type 12 becomes a new DeviceCallback. Anything else leaves success null,
         * which Client.registerCallback reports as code 5.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 12) {
                        success = new DeviceCallback();
                        success.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("registerCallback_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for deregisterCallback; the callback is struct field 1.
     */
    public static final class deregisterCallback_args implements Serializable {
        public DeviceCallback cb;

        private static final TField CB_FIELD_DESC = new TField("cb", (byte) 12, (short)1);

        public deregisterCallback_args() {
        }

        public deregisterCallback_args(DeviceCallback cb) {
            this();
            this.cb = cb;
        }

        /**
         * Builds a new DeviceCallback only when field 1 has type 12; otherwise cb keeps its prior
         * value, null for a fresh instance.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        cb = new DeviceCallback();
                        cb.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("deregisterCallback_args");
            oprot.writeStructBegin(struct);
            if (cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for deregisterCallback, carrying no fields.
     */
    public static final class deregisterCallback_result implements Serializable {

        public deregisterCallback_result() {
        }

        /**
         * Only consumes the reply body. Unknown fields are handed to TProtocolUtil.skip.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Only a STOP is written; the client's read simply consumes it.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("deregisterCallback_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getLocalRegisteredServices. The operation takes no arguments, so this
     * struct has no fields.
     */
    public static final class getLocalRegisteredServices_args implements Serializable {

        public getLocalRegisteredServices_args() {
        }

        /**
         * Any field that arrives is handed to TProtocolUtil.skip. The request is still read to its end so the
         * input stays aligned.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes an empty struct so the request keeps the usual header, body and end layout.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getLocalRegisteredServices_args");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getLocalRegisteredServices: field 0 is a list of Description structs.
     */
    public static final class getLocalRegisteredServices_result implements Serializable {
        public List<Description> success;

        /**
         * Type 15 for the field; the element type, 12 for structs, goes in the list header.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

        public getLocalRegisteredServices_result() {
        }

        public getLocalRegisteredServices_result(List<Description> success) {
            this();
            this.success = success;
        }

        /**
         * For a list header of size n, n Descriptions are created and each reads itself from the
         * stream. Each nested read must consume exactly its own bytes for the next element to
         * start in the right place.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 15) {
                        TList list1 = iprot.readListBegin();
                        // A new list is made on each occurrence of field 0, replacing any earlier
                        // one.
                        success = new ArrayList<Description>();
                        for (int i1 = 0; i1 < list1.size; i1++)
                        {
                            Description elem3;
                            elem3 = new Description();
                            elem3.read(iprot);
                            success.add(elem3);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes a list header with element type 12 and the list's size, then each Description in
         * order. An empty list still writes field 0 with size 0, which the client accepts; only a
         * null list leaves the field out.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getLocalRegisteredServices_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, success.size()));
                for (Description _iter4 : success)
                {
                    _iter4.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for search: the Description in field 1 and the explorer ids as a string list in
     * field 2.
     */
    public static final class search_args implements Serializable {
        public Description sd;
        public List<String> explorerIds;

        private static final TField SD_FIELD_DESC = new TField("sd", (byte) 12, (short)1);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short)2);

        public search_args() {
        }

        public search_args(Description sd, List<String> explorerIds) {
            this();
            this.sd = sd;
            this.explorerIds = explorerIds;
        }

        /**
         * Decodes ids 1 and 2 when their types are 12 and 15; any other id or type is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        sd = new Description();
                        sd.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        // A list that arrives with a byte other than 15 is handed to TProtocolUtil.skip, and
                        // explorerIds stays null.
                        TList list5 = iprot.readListBegin();
                        explorerIds = new ArrayList<String>();
                        for (int i5 = 0; i5 < list5.size; i5++)
                        {
                            String elem7;
                            elem7 = iprot.readString();
                            explorerIds.add(elem7);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes sd and explorerIds only when non-null. An empty explorerIds list is still sent
         * with size 0, so the receiver reads an empty list for it and null only for an absent one.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("search_args");
            oprot.writeStructBegin(struct);
            if (sd != null) {
                oprot.writeFieldBegin(SD_FIELD_DESC);
                sd.write(oprot);
                oprot.writeFieldEnd();
            }
            if (explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, explorerIds.size()));
                for (String _iter8 : explorerIds)
                {
                    oprot.writeString(_iter8);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for search, with no fields.
     */
    public static final class search_result implements Serializable {

        public search_result() {
        }

        /**
         * Loops until STOP and skips every field, so a reply that carries unexpected fields is
         * still read to its end.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("search_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for searchAll: search's two fields plus accountOnly, a bool in field 3 with its
     * own isset flag.
     */
    public static final class searchAll_args implements Serializable {
        public Description sd;
        public List<String> explorerIds;
        public boolean accountOnly;

        private static final TField SD_FIELD_DESC = new TField("sd", (byte) 12, (short)1);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short)2);
        /**
         * Type 2 is Thrift BOOL, matched by readBool and writeBool.
         */
        private static final TField ACCOUNT_ONLY_FIELD_DESC = new TField("accountOnly", (byte) 2, (short)3);

        private static final int __ACCOUNTONLY_ISSET_ID = 0;
        /**
         * Single flag for accountOnly, raised by the constructor or by reading field 3.
         */
        private boolean[] __isset_vector = new boolean[1];

        public searchAll_args() {
        }

        public searchAll_args(Description sd, List<String> explorerIds, boolean accountOnly) {
            this();
            this.sd = sd;
            this.explorerIds = explorerIds;
            this.accountOnly = accountOnly;
            __isset_vector[__ACCOUNTONLY_ISSET_ID] = true;
        }

        /**
         * Field 3 is read only when its type is 2. If it is missing, accountOnly stays false and
         * its flag stays down.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        sd = new Description();
                        sd.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        TList list9 = iprot.readListBegin();
                        explorerIds = new ArrayList<String>();
                        for (int i9 = 0; i9 < list9.size; i9++)
                        {
                            String elem11;
                            elem11 = iprot.readString();
                            explorerIds.add(elem11);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        accountOnly = iprot.readBool();
                        __isset_vector[__ACCOUNTONLY_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * accountOnly is always written, even when false, after the optional sd and explorerIds.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("searchAll_args");
            oprot.writeStructBegin(struct);
            if (sd != null) {
                oprot.writeFieldBegin(SD_FIELD_DESC);
                sd.write(oprot);
                oprot.writeFieldEnd();
            }
            if (explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, explorerIds.size()));
                for (String _iter12 : explorerIds)
                {
                    oprot.writeString(_iter12);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(ACCOUNT_ONLY_FIELD_DESC);
            oprot.writeBool(accountOnly);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for searchAll, with no fields.
     */
    public static final class searchAll_result implements Serializable {

        public searchAll_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("searchAll_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for cancelSearch; its only field, the explorer id list, has id 1.
     */
    public static final class cancelSearch_args implements Serializable {
        public List<String> explorerIds;

        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short)1);

        public cancelSearch_args() {
        }

        public cancelSearch_args(List<String> explorerIds) {
            this();
            this.explorerIds = explorerIds;
        }

        /**
         * A header of size 0 gives an empty list; a missing field 1 leaves explorerIds null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 15) {
                        TList list13 = iprot.readListBegin();
                        explorerIds = new ArrayList<String>();
                        for (int i13 = 0; i13 < list13.size; i13++)
                        {
                            String elem15;
                            elem15 = iprot.readString();
                            explorerIds.add(elem15);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("cancelSearch_args");
            oprot.writeStructBegin(struct);
            if (explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, explorerIds.size()));
                for (String _iter16 : explorerIds)
                {
                    oprot.writeString(_iter16);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for cancelSearch, with no fields.
     */
    public static final class cancelSearch_result implements Serializable {

        public cancelSearch_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("cancelSearch_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for addRegistrarListener; the DeviceCallback is struct field 1.
     */
    public static final class addRegistrarListener_args implements Serializable {
        public DeviceCallback listener;

        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short)1);

        public addRegistrarListener_args() {
        }

        public addRegistrarListener_args(DeviceCallback listener) {
            this();
            this.listener = listener;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        listener = new DeviceCallback();
                        listener.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("addRegistrarListener_args");
            oprot.writeStructBegin(struct);
            if (listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for addRegistrarListener, with no fields.
     */
    public static final class addRegistrarListener_result implements Serializable {

        public addRegistrarListener_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("addRegistrarListener_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for removeRegistrarListener, with the same layout as addRegistrarListener_args;
     * only the method name in the message header tells them apart.
     */
    public static final class removeRegistrarListener_args implements Serializable {
        public DeviceCallback listener;

        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short)1);

        public removeRegistrarListener_args() {
        }

        public removeRegistrarListener_args(DeviceCallback listener) {
            this();
            this.listener = listener;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        listener = new DeviceCallback();
                        listener.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("removeRegistrarListener_args");
            oprot.writeStructBegin(struct);
            if (listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for removeRegistrarListener, with no fields.
     */
    public static final class removeRegistrarListener_result implements Serializable {

        public removeRegistrarListener_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("removeRegistrarListener_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getKnownDevices; the DescriptionFilter is struct field 1.
     */
    public static final class getKnownDevices_args implements Serializable {
        public DescriptionFilter filter;

        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 12, (short)1);

        public getKnownDevices_args() {
        }

        public getKnownDevices_args(DescriptionFilter filter) {
            this();
            this.filter = filter;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        filter = new DescriptionFilter();
                        filter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getKnownDevices_args");
            oprot.writeStructBegin(struct);
            if (filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getKnownDevices: a list of Device structs in field 0.
     */
    public static final class getKnownDevices_result implements Serializable {
        public List<Device> success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

        public getKnownDevices_result() {
        }

        public getKnownDevices_result(List<Device> success) {
            this();
            this.success = success;
        }

        /**
         * Each list element is a new Device read from the stream in order, so the result list
         * keeps the server's order.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 15) {
                        TList list17 = iprot.readListBegin();
                        success = new ArrayList<Device>();
                        for (int i17 = 0; i17 < list17.size; i17++)
                        {
                            Device elem19;
                            elem19 = new Device();
                            elem19.read(iprot);
                            success.add(elem19);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null list omits field 0; an empty one writes a header of size 0.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getKnownDevices_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, success.size()));
                for (Device _iter20 : success)
                {
                    _iter20.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getFilteredServices, laid out like getKnownDevices_args.
     */
    public static final class getFilteredServices_args implements Serializable {
        public DescriptionFilter filter;

        private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 12, (short)1);

        public getFilteredServices_args() {
        }

        public getFilteredServices_args(DescriptionFilter filter) {
            this();
            this.filter = filter;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        filter = new DescriptionFilter();
                        filter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getFilteredServices_args");
            oprot.writeStructBegin(struct);
            if (filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getFilteredServices: a list of Description structs in field 0.
     */
    public static final class getFilteredServices_result implements Serializable {
        public List<Description> success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

        public getFilteredServices_result() {
        }

        public getFilteredServices_result(List<Description> success) {
            this();
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 15) {
                        TList list21 = iprot.readListBegin();
                        success = new ArrayList<Description>();
                        for (int i21 = 0; i21 < list21.size; i21++)
                        {
                            Description elem23;
                            elem23 = new Description();
                            elem23.read(iprot);
                            success.add(elem23);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getFilteredServices_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, success.size()));
                for (Description _iter24 : success)
                {
                    _iter24.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for verifyConnectivity: a list of Device structs as field 1.
     */
    public static final class verifyConnectivity_args implements Serializable {
        public List<Device> devices;

        private static final TField DEVICES_FIELD_DESC = new TField("devices", (byte) 15, (short)1);

        public verifyConnectivity_args() {
        }

        public verifyConnectivity_args(List<Device> devices) {
            this();
            this.devices = devices;
        }

        /**
         * Each of the size elements named in the list header is read as a new Device; a missing
         * field 1 leaves devices null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 15) {
                        TList list25 = iprot.readListBegin();
                        devices = new ArrayList<Device>();
                        for (int i25 = 0; i25 < list25.size; i25++)
                        {
                            Device elem27;
                            elem27 = new Device();
                            elem27.read(iprot);
                            devices.add(elem27);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes a list header of element type 12 and the list's size, then each Device in order.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("verifyConnectivity_args");
            oprot.writeStructBegin(struct);
            if (devices != null) {
                oprot.writeFieldBegin(DEVICES_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, devices.size()));
                for (Device _iter28 : devices)
                {
                    _iter28.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for verifyConnectivity, with no fields.
     */
    public static final class verifyConnectivity_result implements Serializable {

        public verifyConnectivity_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("verifyConnectivity_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getAllServices; it has no fields.
     */
    public static final class getAllServices_args implements Serializable {

        public getAllServices_args() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getAllServices_args");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getAllServices: a list of DeviceServices structs in field 0.
     */
    public static final class getAllServices_result implements Serializable {
        public List<DeviceServices> success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

        public getAllServices_result() {
        }

        public getAllServices_result(List<DeviceServices> success) {
            this();
            this.success = success;
        }

        /**
         * For a header of size n, n DeviceServices are created and read in order; size 0 gives an
         * empty list.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 15) {
                        TList list29 = iprot.readListBegin();
                        success = new ArrayList<DeviceServices>();
                        for (int i29 = 0; i29 < list29.size; i29++)
                        {
                            DeviceServices elem31;
                            elem31 = new DeviceServices();
                            elem31.read(iprot);
                            success.add(elem31);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getAllServices_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, success.size()));
                for (DeviceServices _iter32 : success)
                {
                    _iter32.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getServicesByDevice; the Device is struct field 1.
     */
    public static final class getServicesByDevice_args implements Serializable {
        public Device device;

        private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short)1);

        public getServicesByDevice_args() {
        }

        public getServicesByDevice_args(Device device) {
            this();
            this.device = device;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        device = new Device();
                        device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getServicesByDevice_args");
            oprot.writeStructBegin(struct);
            if (device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                device.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getServicesByDevice: a list of Descriptions in field 0.
     */
    public static final class getServicesByDevice_result implements Serializable {
        public List<Description> success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

        public getServicesByDevice_result() {
        }

        public getServicesByDevice_result(List<Description> success) {
            this();
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 15) {
                        TList list33 = iprot.readListBegin();
                        success = new ArrayList<Description>();
                        for (int i33 = 0; i33 < list33.size; i33++)
                        {
                            Description elem35;
                            elem35 = new Description();
                            elem35.read(iprot);
                            success.add(elem35);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getServicesByDevice_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 12, success.size()));
                for (Description _iter36 : success)
                {
                    _iter36.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getDevice; uuid is string field 1.
     */
    public static final class getDevice_args implements Serializable {
        public String uuid;

        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short)1);

        public getDevice_args() {
        }

        public getDevice_args(String uuid) {
            this();
            this.uuid = uuid;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    // A uuid sent with any byte other than 11 is handed to TProtocolUtil.skip and stays null.
                    if (field.type == 11) {
                        uuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null uuid writes an empty struct, and the handler then receives null.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getDevice_args");
            oprot.writeStructBegin(struct);
            if (uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getDevice, with the Device struct in field 0.
     */
    public static final class getDevice_result implements Serializable {
        public Device success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);

        public getDevice_result() {
        }

        public getDevice_result(Device success) {
            this();
            this.success = success;
        }

        /**
         * Only field 0 with type 12 sets success. A reply without it leaves success null, and the
         * client throws code 5.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 12) {
                        success = new Device();
                        success.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getDevice_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getConnectionInfo, with the same layout as getDevice_args.
     */
    public static final class getConnectionInfo_args implements Serializable {
        public String uuid;

        private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short)1);

        public getConnectionInfo_args() {
        }

        public getConnectionInfo_args(String uuid) {
            this();
            this.uuid = uuid;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 11) {
                        uuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getConnectionInfo_args");
            oprot.writeStructBegin(struct);
            if (uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getConnectionInfo, with the ConnectionInfo struct in field 0.
     */
    public static final class getConnectionInfo_result implements Serializable {
        public ConnectionInfo success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);

        public getConnectionInfo_result() {
        }

        public getConnectionInfo_result(ConnectionInfo success) {
            this();
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 12) {
                        success = new ConnectionInfo();
                        success.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getConnectionInfo_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for clearDiscoveredCache; it has no fields.
     */
    public static final class clearDiscoveredCache_args implements Serializable {

        public clearDiscoveredCache_args() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("clearDiscoveredCache_args");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for clearDiscoveredCache, with no fields.
     */
    public static final class clearDiscoveredCache_result implements Serializable {

        public clearDiscoveredCache_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("clearDiscoveredCache_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getAvailableExplorers; it has no fields.
     */
    public static final class getAvailableExplorers_args implements Serializable {

        public getAvailableExplorers_args() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getAvailableExplorers_args");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getAvailableExplorers: a list of strings in field 0.
     */
    public static final class getAvailableExplorers_result implements Serializable {
        public List<String> success;

        /**
         * Type 15 for the field; the list header written below names element type 11.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 15, (short)0);

        public getAvailableExplorers_result() {
        }

        public getAvailableExplorers_result(List<String> success) {
            this();
            this.success = success;
        }

        /**
         * Reads field 0 as a string list when its type is 15. A header of size 0 gives an empty
         * list, which the client returns as it is.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 15) {
                        TList list37 = iprot.readListBegin();
                        success = new ArrayList<String>();
                        for (int i37 = 0; i37 < list37.size; i37++)
                        {
                            String elem39;
                            elem39 = iprot.readString();
                            success.add(elem39);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getAvailableExplorers_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, success.size()));
                for (String _iter40 : success)
                {
                    oprot.writeString(_iter40);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for setDiscoverable: a bool, an i32 and a string list, with isset flags for the
     * two primitives.
     */
    public static final class setDiscoverable_args implements Serializable {
        public boolean isDiscoverable;
        public int timeout;
        public List<String> explorerIds;

        private static final TField IS_DISCOVERABLE_FIELD_DESC = new TField("isDiscoverable", (byte) 2, (short)1);
        private static final TField TIMEOUT_FIELD_DESC = new TField("timeout", (byte) 8, (short)2);
        private static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short)3);

        /**
         * Indexes into __isset_vector: 0 for isDiscoverable, 1 for timeout.
         */
        private static final int __ISDISCOVERABLE_ISSET_ID = 0;
        private static final int __TIMEOUT_ISSET_ID = 1;
        private boolean[] __isset_vector = new boolean[2];

        public setDiscoverable_args() {
        }

        /**
         * Sets all three fields and raises both flags.
         */
        public setDiscoverable_args(boolean isDiscoverable, int timeout, List<String> explorerIds) {
            this();
            this.isDiscoverable = isDiscoverable;
            __isset_vector[__ISDISCOVERABLE_ISSET_ID] = true;
            this.timeout = timeout;
            __isset_vector[__TIMEOUT_ISSET_ID] = true;
            this.explorerIds = explorerIds;
        }

        /**
         * Field 1 is decoded only with type 2 and field 2 only with type 8. A missing or mistyped
         * one keeps false or 0, and its flag stays down.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 2) {
                        isDiscoverable = iprot.readBool();
                        __isset_vector[__ISDISCOVERABLE_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        // For example, a peer sending field 2 as type 8 with value 30 sets timeout
                        // to 30 and raises flag 1.
                        timeout = iprot.readI32();
                        __isset_vector[__TIMEOUT_ISSET_ID] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 15) {
                        TList list41 = iprot.readListBegin();
                        explorerIds = new ArrayList<String>();
                        for (int i41 = 0; i41 < list41.size; i41++)
                        {
                            String elem43;
                            elem43 = iprot.readString();
                            explorerIds.add(elem43);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * isDiscoverable and timeout are written first and always; explorerIds follows only when
         * non-null.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("setDiscoverable_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldBegin(IS_DISCOVERABLE_FIELD_DESC);
            oprot.writeBool(isDiscoverable);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(TIMEOUT_FIELD_DESC);
            oprot.writeI32(timeout);
            oprot.writeFieldEnd();
            if (explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, explorerIds.size()));
                for (String _iter44 : explorerIds)
                {
                    oprot.writeString(_iter44);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for setDiscoverable, with no fields.
     */
    public static final class setDiscoverable_result implements Serializable {

        public setDiscoverable_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("setDiscoverable_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for registerDataExporter: the Description in field 1 and supportedServices as a
     * string list in field 2.
     */
    public static final class registerDataExporter_args implements Serializable {
        public Description dataExporter;
        public List<String> supportedServices;

        private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", (byte) 12, (short)1);
        private static final TField SUPPORTED_SERVICES_FIELD_DESC = new TField("supportedServices", (byte) 15, (short)2);

        public registerDataExporter_args() {
        }

        public registerDataExporter_args(Description dataExporter, List<String> supportedServices) {
            this();
            this.dataExporter = dataExporter;
            this.supportedServices = supportedServices;
        }

        /**
         * Each field is decoded only with its expected type, 12 for field 1 and 15 for field 2.
         * When one is skipped, the other is unaffected.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        dataExporter = new Description();
                        dataExporter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 15) {
                        TList list45 = iprot.readListBegin();
                        supportedServices = new ArrayList<String>();
                        for (int i45 = 0; i45 < list45.size; i45++)
                        {
                            String elem47;
                            elem47 = iprot.readString();
                            supportedServices.add(elem47);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Fields are written in id order, each only when non-null.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("registerDataExporter_args");
            oprot.writeStructBegin(struct);
            if (dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            if (supportedServices != null) {
                oprot.writeFieldBegin(SUPPORTED_SERVICES_FIELD_DESC);
                oprot.writeListBegin(new TList((byte) 11, supportedServices.size()));
                for (String _iter48 : supportedServices)
                {
                    oprot.writeString(_iter48);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for registerDataExporter, with no fields.
     */
    public static final class registerDataExporter_result implements Serializable {

        public registerDataExporter_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("registerDataExporter_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for deregisterDataExporter, with the Description as struct field 1.
     */
    public static final class deregisterDataExporter_args implements Serializable {
        public Description dataExporter;

        private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", (byte) 12, (short)1);

        public deregisterDataExporter_args() {
        }

        public deregisterDataExporter_args(Description dataExporter) {
            this();
            this.dataExporter = dataExporter;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        dataExporter = new Description();
                        dataExporter.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("deregisterDataExporter_args");
            oprot.writeStructBegin(struct);
            if (dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for deregisterDataExporter, with no fields.
     */
    public static final class deregisterDataExporter_result implements Serializable {

        public deregisterDataExporter_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("deregisterDataExporter_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for whisperlinkConsumerInit; id is string field 1.
     */
    public static final class whisperlinkConsumerInit_args implements Serializable {
        public String id;

        private static final TField ID_FIELD_DESC = new TField("id", (byte) 11, (short)1);

        public whisperlinkConsumerInit_args() {
        }

        public whisperlinkConsumerInit_args(String id) {
            this();
            this.id = id;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 11) {
                        id = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null id is left out, so the request body is just a STOP.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("whisperlinkConsumerInit_args");
            oprot.writeStructBegin(struct);
            if (id != null) {
                oprot.writeFieldBegin(ID_FIELD_DESC);
                oprot.writeString(id);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for whisperlinkConsumerInit, with no fields.
     */
    public static final class whisperlinkConsumerInit_result implements Serializable {

        public whisperlinkConsumerInit_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("whisperlinkConsumerInit_result");
            oprot.writeStructBegin(struct);

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Request body for getAppId; sid is string field 1.
     */
    public static final class getAppId_args implements Serializable {
        public String sid;

        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short)1);

        public getAppId_args() {
        }

        public getAppId_args(String sid) {
            this();
            this.sid = sid;
        }

        /**
         * Decodes field 1 with readString only when its type is 11; otherwise sid keeps its prior
         * value, null for a fresh instance.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 11) {
                        sid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getAppId_args");
            oprot.writeStructBegin(struct);
            if (sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getAppId, with the returned string in field 0.
     */
    public static final class getAppId_result implements Serializable {
        public String success;

        /**
         * Type 11 marks a string return value, unlike the struct-valued results, which use 12.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 11, (short)0);

        public getAppId_result() {
        }

        public getAppId_result(String success) {
            this();
            this.success = success;
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true)
            {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id)
                {
                case 0:
                    // A success sent with a byte other than 11 is handed to TProtocolUtil.skip and stays null,
                    // which the client reports as an unknown result.
                    if (field.type == 11) {
                        success = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Leaves field 0 out when success is null. An empty string is still written, so the client
         * receives it instead of code 5.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getAppId_result");
            oprot.writeStructBegin(struct);

            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}
