/*
 * Defines a device-manager service on Apache Thrift: a Processor that decodes incoming calls and
 * hands them to an Iface implementation, and a Client that encodes calls and decodes their
 * replies. Each remote method has an _args struct for its parameters and a _result struct whose
 * field 0 holds the return value. Both ends use the same read and write code, so field ids and
 * type codes must match on both sides. A call runs from a Client method through _args.write, over
 * the transport to Processor.process and _args.read, into the Iface method, then back through
 * _result.write and _result.read. The Client's sequence counter pairs each reply with the request
 * just sent, so one Client expects its calls to complete one after another.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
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
 * Holds no state of its own; it only groups the nested struct, interface, Processor and Client
 * types under one service name.
 */
public class DeviceManager {

    public DeviceManager() {
    }

    /**
     * Reply envelope for getDataExporterFor. The returned DeviceCallback travels as struct field
     * 0, and a null value is left out of the encoding entirely.
     */
    public static final class getDataExporterFor_result implements Serializable {
        /**
         * Return value. It stays null after read if the reply had no field 0 or had one of the
         * wrong type, and Client.getDataExporterFor turns that null into a missing-result error.
         */
        public DeviceCallback success;

        /**
         * Descriptor written before the value. Type 12 is Thrift's STRUCT code and id 0 is the
         * slot Thrift uses for a method's return value; read checks for the same id and type.
         */
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getDataExporterFor_result() {
        }

        public getDataExporterFor_result(DeviceCallback success) {
            this.success = success;
        }

        /**
         * Reads fields until the STOP marker, in whatever order the sender chose. A field is
         * decoded only when both its id and its type match; anything else is skipped with
         * TProtocolUtil.skip, so unknown or mistyped fields do not throw the stream out of step.
         * Example: a field with id 0 but type 11 (string) is skipped, and success stays null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                // Type 0 is Thrift's STOP marker and the only normal way out of the loop. A
                // truncated stream shows up as an exception from the protocol instead.
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // A fresh DeviceCallback is built for each occurrence, so if field
                                // 0 appears twice, the later one wins.
                                this.success = new DeviceCallback();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    // readFieldEnd runs for decoded and skipped fields alike, which keeps the
                    // protocol's field framing balanced.
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Encodes begin, then the optional field, then STOP, then end. The STOP written here is
         * what ends the reader's loop on the other side, so it is needed even when no field is
         * written.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDataExporterFor_result"));
            // A null success is omitted rather than written, so the peer's read leaves its own
            // success null.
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
     * Request parameters for getDataExporterFor: the single string is field 1 with type 11,
     * Thrift's STRING code.
     */
    public static final class getDataExporterFor_args implements Serializable {
        private static final TField DATA_PROVIDER_FIELD_DESC = new TField("dataProvider", (byte) 11, (short) 1);
        public String dataProvider;

        public getDataExporterFor_args() {
        }

        public getDataExporterFor_args(String dataProvider) {
            this.dataProvider = dataProvider;
        }

        /**
         * Uses the same tolerant loop as the result structs, but looks for field 1. A missing
         * dataProvider leaves the field null, and the Processor still passes that null to the
         * Iface method.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 11) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.dataProvider = iprot.readString();
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDataExporterFor_args"));
            // A null dataProvider is left out of the message, and the server then reads it back as
            // null.
            if (this.dataProvider != null) {
                oprot.writeFieldBegin(DATA_PROVIDER_FIELD_DESC);
                oprot.writeString(this.dataProvider);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for a void method. It defines no fields, so the reply body is an empty struct whose
     * arrival tells the client the call finished.
     */
    public static final class remoteServicesLost_result implements Serializable {
        public remoteServicesLost_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    short s = field.id;
                    // Every field is skipped because this reply defines none; the skip keeps the
                    // reader aligned with the stream if a peer sends extra fields.
                    TProtocolUtil.skip(iprot, b);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes only the STOP marker inside the struct, which gives the client a body to read as
         * confirmation.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesLost_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of remoteServicesLost: a Device struct as field 1, a list of Description structs
     * as field 2 and the explorer id string as field 3. Each may be null, and a null field is
     * omitted from the message.
     */
    public static final class remoteServicesLost_args implements Serializable {
        public Device remoteDevice;
        /**
         * The constructor stores the caller's list reference as is, so changes the caller makes
         * before a write show up in that write.
         */
        public List<Description> serviceDescriptions;
        public String explorerId;

        private static final TField REMOTE_DEVICE_FIELD_DESC = new TField("remoteDevice", (byte) 12, (short) 1);
        /**
         * Type 15 is Thrift's LIST code; the element type and count go separately into the list
         * header written by write.
         */
        private static final TField SERVICE_DESCRIPTIONS_FIELD_DESC = new TField("serviceDescriptions", (byte) 15, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);

        public remoteServicesLost_args() {
        }

        public remoteServicesLost_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            this.remoteDevice = remoteDevice;
            this.serviceDescriptions = serviceDescriptions;
            this.explorerId = explorerId;
        }

        /**
         * Decodes up to three fields in any order. Each is taken only when both id and type match,
         * so a field 3 sent with a non-string type leaves explorerId null instead of failing.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.remoteDevice = new Device();
                                this.remoteDevice.read(iprot);
                                break;
                            }
                        case 2:
                            if (b != 15) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // The list header gives the element count, which sizes the
                                // ArrayList and bounds the loop, and each element is then decoded
                                // as a Description struct. A header with size 3 yields three
                                // Descriptions in order; size 0 yields an empty, non-null list.
                                TList listBegin = iprot.readListBegin();
                                this.serviceDescriptions = new ArrayList<>(listBegin.size);
                                for (int index = 0; index < listBegin.size; index++) {
                                    Description description = new Description();
                                    description.read(iprot);
                                    this.serviceDescriptions.add(description);
                                }
                                // readListEnd follows the last element so the list framing is
                                // closed before readFieldEnd closes the field.
                                iprot.readListEnd();
                                break;
                            }
                        case 3:
                            if (b != 11) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.explorerId = iprot.readString();
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes the non-null fields in id order 1, 2, 3, then STOP; the reader accepts any order,
         * but it does need the STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesLost_args"));
            if (this.remoteDevice != null) {
                oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
                this.remoteDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.serviceDescriptions != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
                // The list header carries element type 12 (STRUCT) and the current size. An empty
                // list is still written, with size 0, so the receiver gets an empty list rather
                // than null.
                oprot.writeListBegin(new TList((byte) 12, this.serviceDescriptions.size()));
                // Each Description writes itself in turn. The count already written in the header
                // has to equal the number of elements that follow, so the list must not change
                // between size() and the end of this loop.
                Iterator<Description> it = this.serviceDescriptions.iterator();
                while (it.hasNext()) {
                    it.next().write(oprot);
                }
                oprot.writeListEnd();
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
     * Empty reply struct for the void call remoteServicesFound; reading it only consumes the
     * struct up to STOP.
     */
    public static final class remoteServicesFound_result implements Serializable {
        public remoteServicesFound_result() {
        }

        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    short s = field.id;
                    // Skips any field it meets, since this reply defines none.
                    TProtocolUtil.skip(iprot, b);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Only the STOP marker is written, so the encoded body is an empty struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesFound_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of remoteServicesFound, laid out like remoteServicesLost_args: Device as field 1,
     * a list of Description as field 2, explorer id as field 3. Both sides rely on these ids, so
     * changing one here alone would stop that field from being decoded.
     */
    public static final class remoteServicesFound_args implements Serializable {
        public Device remoteDevice;
        public List<Description> serviceDescriptions;
        public String explorerId;

        private static final TField REMOTE_DEVICE_FIELD_DESC = new TField("remoteDevice", (byte) 12, (short) 1);
        private static final TField SERVICE_DESCRIPTIONS_FIELD_DESC = new TField("serviceDescriptions", (byte) 15, (short) 2);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);

        public remoteServicesFound_args() {
        }

        /**
         * Stores the three references as given. Nulls are allowed and drop the matching field from
         * the encoding.
         */
        public remoteServicesFound_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            this.remoteDevice = remoteDevice;
            this.serviceDescriptions = serviceDescriptions;
            this.explorerId = explorerId;
        }

        /**
         * Fields may arrive in any order. Any field that is missing keeps its current value, which
         * is null on the fresh instance the Processor reads into.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.remoteDevice = new Device();
                                this.remoteDevice.read(iprot);
                                break;
                            }
                        case 2:
                            if (b != 15) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // Pre-sizes the list from the header count and reads that many
                                // Description structs. With a count of 2, two Description objects
                                // are created and appended in wire order.
                                TList listBegin = iprot.readListBegin();
                                this.serviceDescriptions = new ArrayList<>(listBegin.size);
                                for (int index = 0; index < listBegin.size; index++) {
                                    Description description = new Description();
                                    description.read(iprot);
                                    this.serviceDescriptions.add(description);
                                }
                                iprot.readListEnd();
                                break;
                            }
                        case 3:
                            if (b != 11) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.explorerId = iprot.readString();
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Mirrors read: each non-null field is framed by writeFieldBegin and writeFieldEnd, and
         * the final STOP marks the end for the reader.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("remoteServicesFound_args"));
            if (this.remoteDevice != null) {
                oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
                this.remoteDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.serviceDescriptions != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
                // Element type 12 tells the reader that each element is a struct. The size is
                // taken once here, before the iteration starts.
                oprot.writeListBegin(new TList((byte) 12, this.serviceDescriptions.size()));
                Iterator<Description> it = this.serviceDescriptions.iterator();
                while (it.hasNext()) {
                    it.next().write(oprot);
                }
                oprot.writeListEnd();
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
     * Reply for getDeviceServicesBySid. The returned DeviceServices is field 0, Thrift's slot for
     * a return value.
     */
    public static final class getDeviceServicesBySid_result implements Serializable {
        public DeviceServices success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getDeviceServicesBySid_result() {
        }

        public getDeviceServicesBySid_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Decodes a DeviceServices into success only when field 0 has the STRUCT type. Any other
         * field is skipped, so even an unexpected reply leaves the stream positioned after this
         * struct.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // The new DeviceServices reads its own fields from the same
                                // protocol, up to its own STOP, before control returns to this
                                // loop.
                                this.success = new DeviceServices();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * When the Iface returned null, nothing but STOP is written, and the client reports that
         * as an unknown result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_result"));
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
     * Single-parameter request carrying the sid string as field 1.
     */
    public static final class getDeviceServicesBySid_args implements Serializable {
        public String sid;

        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);

        public getDeviceServicesBySid_args() {
        }

        public getDeviceServicesBySid_args(String sid) {
            this.sid = sid;
        }

        /**
         * Accepts field 1 only as a string. A field with a different type or id is skipped, and
         * sid stays null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 11) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.sid = iprot.readString();
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Omits sid when it is null, so a null sid on the client becomes a null sid on the server.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_args"));
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for exchangeDeviceServices, holding the peer's DeviceServices in field 0.
     */
    public static final class exchangeDeviceServices_result implements Serializable {
        public DeviceServices success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public exchangeDeviceServices_result() {
        }

        public exchangeDeviceServices_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Decodes only a STRUCT-typed field 0 and skips every other field, ending at the STOP
         * marker.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // The object is created only for a matching field 0. Otherwise
                                // success stays null, and Client.exchangeDeviceServices throws a
                                // missing-result error.
                                this.success = new DeviceServices();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Encodes success only when it is set. The struct is always closed with STOP, so the
         * reader stops even when the struct is empty.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("exchangeDeviceServices_result"));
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
     * Parameters of exchangeDeviceServices: the caller's DeviceServices as field 1 and the
     * explorer id string as field 2.
     */
    public static final class exchangeDeviceServices_args implements Serializable {
        public DeviceServices deviceServices;
        public String explorerId;

        private static final TField DEVICE_SERVICES_FIELD_DESC = new TField("deviceServices", (byte) 12, (short) 1);
        private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 2);

        public exchangeDeviceServices_args() {
        }

        public exchangeDeviceServices_args(DeviceServices deviceServices, String explorerId) {
            this.deviceServices = deviceServices;
            this.explorerId = explorerId;
        }

        /**
         * Decodes the two parameters independently. The id picks the case and the type check
         * guards it, so a field with id 2 but STRUCT type is skipped rather than read as a string.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.deviceServices = new DeviceServices();
                                this.deviceServices.read(iprot);
                                break;
                            }
                        case 2:
                            if (b != 11) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.explorerId = iprot.readString();
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes field 1 and then field 2 when each is non-null. The reader does not depend on
         * that order, but it does need the closing STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("exchangeDeviceServices_args"));
            if (this.deviceServices != null) {
                oprot.writeFieldBegin(DEVICE_SERVICES_FIELD_DESC);
                this.deviceServices.write(oprot);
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
     * Reply for getDeviceServices, shaped like the other DeviceServices replies: success in field
     * 0, and null when the field is absent.
     */
    public static final class getDeviceServices_result implements Serializable {
        public DeviceServices success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getDeviceServices_result() {
        }

        public getDeviceServices_result(DeviceServices success) {
            this.success = success;
        }

        /**
         * Same decode loop as the other single-struct replies, keyed on field id 0 and STRUCT
         * type.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // Builds the DeviceServices from the nested struct; the nested
                                // read consumes everything up to its own STOP.
                                this.success = new DeviceServices();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes success as field 0 when present and always ends with STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServices_result"));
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
     * getDeviceServices takes no parameters, so this struct has no fields and only frames an empty
     * struct on the wire.
     */
    public static final class getDeviceServices_args implements Serializable {
        public getDeviceServices_args() {
        }

        /**
         * Still reads up to the STOP marker, which leaves the stream at the message end before the
         * Processor calls readMessageEnd.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    short s = field.id;
                    TProtocolUtil.skip(iprot, b);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes an empty struct, which is just the STOP marker between begin and end.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDeviceServices_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for getLocalService, returning a Description as field 0.
     */
    public static final class getLocalService_result implements Serializable {
        public Description success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getLocalService_result() {
        }

        public getLocalService_result(Description success) {
            this.success = success;
        }

        /**
         * Reads until STOP, decoding field 0 only when its type is STRUCT.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // The Description decodes itself from the stream. If the reply has
                                // no usable field 0, success stays null.
                                this.success = new Description();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Omits success when it is null; the client then raises a missing-result error for
         * getLocalService.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalService_result"));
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
     * Request for getLocalService, carrying the sid string as field 1 just as
     * getDeviceServicesBySid_args does.
     */
    public static final class getLocalService_args implements Serializable {
        public String sid;

        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 1);

        public getLocalService_args() {
        }

        public getLocalService_args(String sid) {
            this.sid = sid;
        }

        /**
         * Sets sid only from a STRING-typed field 1 and skips everything else until STOP.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 11) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.sid = iprot.readString();
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes sid as field 1 when it is non-null, then STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getLocalService_args"));
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for getCurrentUserInfo, carrying a UserInfo struct in field 0.
     */
    public static final class getCurrentUserInfo_result implements Serializable {
        public UserInfo success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getCurrentUserInfo_result() {
        }

        public getCurrentUserInfo_result(UserInfo success) {
            this.success = success;
        }

        /**
         * Decodes field 0 as UserInfo when its type matches and skips all other fields.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // A new UserInfo reads its nested fields up to its own STOP before
                                // this loop continues.
                                this.success = new UserInfo();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes field 0 only when success is non-null; a null comes back to the client as an
         * unknown-result error.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getCurrentUserInfo_result"));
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
     * Request with one boolean parameter. A primitive boolean cannot be null, so __isset_vector
     * records whether the value was actually supplied or received.
     */
    public static final class getCurrentUserInfo_args implements Serializable {
        /**
         * One slot per primitive field; slot 0 belongs to returnUserinfo. Only the no-argument
         * constructor allocates the array, so every constructor has to run this() first.
         */
        private boolean[] __isset_vector;
        private static final int __RETURNUSERINFO_ISSET_ID = 0;

        public boolean returnUserinfo;

        /**
         * Type 2 is Thrift's BOOL code.
         */
        private static final TField RETURN_USERINFO_FIELD_DESC = new TField("returnUserinfo", (byte) 2, (short) 1);

        /**
         * Allocates the isset array with a single slot, initially false, so a default instance
         * reports returnUserinfo as not set, with the value false.
         */
        public getCurrentUserInfo_args() {
            boolean[] issetVector = new boolean[1];
            this.__isset_vector = issetVector;
        }

        /**
         * Chains to this() first so the array exists before slot 0 is marked.
         */
        public getCurrentUserInfo_args(boolean returnUserinfo) {
            this();
            this.returnUserinfo = returnUserinfo;
            this.__isset_vector[0] = true;
        }

        /**
         * Marks slot 0 only when a BOOL field 1 is decoded. If the field is missing, the flag
         * stays false and returnUserinfo keeps its default of false.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 2) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.returnUserinfo = iprot.readBool();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Unlike the object fields elsewhere, the boolean is written every time, whatever its
         * isset flag says, because a primitive has no null to leave out. An instance built with no
         * arguments therefore sends false.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getCurrentUserInfo_args"));
            oprot.writeFieldBegin(RETURN_USERINFO_FIELD_DESC);
            oprot.writeBool(this.returnUserinfo);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for the void call deregisterUserListener.
     */
    public static final class deregisterUserListener_result implements Serializable {
        public deregisterUserListener_result() {
        }

        /**
         * Skips every incoming field up to STOP, since the reply defines none.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    short s = field.id;
                    TProtocolUtil.skip(iprot, b);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes an empty struct so the client has a body to consume.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterUserListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the listener to remove as a DeviceCallback struct in field 1.
     */
    public static final class deregisterUserListener_args implements Serializable {
        public DeviceCallback listener;

        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short) 1);

        public deregisterUserListener_args() {
        }

        public deregisterUserListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        /**
         * Decodes field 1 as a DeviceCallback when typed as a struct; otherwise listener stays
         * null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // Decodes a new DeviceCallback from the stream, so the Iface
                                // receives this newly built object, never the instance the client
                                // passed in.
                                this.listener = new DeviceCallback();
                                this.listener.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes the listener only when it is non-null; a null listener produces an empty argument
         * struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("deregisterUserListener_args"));
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply confirming that registerUserListener ran.
     */
    public static final class registerUserListener_result implements Serializable {
        public registerUserListener_result() {
        }

        /**
         * Consumes and ignores every field until STOP.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    short s = field.id;
                    TProtocolUtil.skip(iprot, b);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * The reply body is an empty struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerUserListener_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Parameters of registerUserListener: a DeviceCallback listener as field 1 and a boolean
     * returnUserInfo as field 2, plus an isset flag for the boolean.
     */
    public static final class registerUserListener_args implements Serializable {
        private boolean[] __isset_vector;
        private static final int __RETURNUSERINFO_ISSET_ID = 0;
        public DeviceCallback listener;
        public boolean returnUserInfo;

        private static final TField LISTENER_FIELD_DESC = new TField("listener", (byte) 12, (short) 1);
        private static final TField RETURN_USER_INFO_FIELD_DESC = new TField("returnUserInfo", (byte) 2, (short) 2);

        /**
         * Allocates the one-slot isset array, initially false; the other constructor depends on
         * this running first.
         */
        public registerUserListener_args() {
            boolean[] issetVector = new boolean[1];
            this.__isset_vector = issetVector;
        }

        /**
         * Calls this() so the isset array exists, then marks the boolean as set. The listener may
         * be null and is then left out on write.
         */
        public registerUserListener_args(DeviceCallback listener, boolean returnUserInfo) {
            this();
            this.listener = listener;
            this.returnUserInfo = returnUserInfo;
            this.__isset_vector[0] = true;
        }

        /**
         * Handles the two fields independently. Only a BOOL-typed field 2 sets the flag, and a
         * missing field 1 leaves listener null.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 1:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.listener = new DeviceCallback();
                                this.listener.read(iprot);
                                break;
                            }
                        case 2:
                            if (b != 2) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                this.returnUserInfo = iprot.readBool();
                                this.__isset_vector[0] = true;
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * The listener is written only when non-null, but returnUserInfo is written as field 2
         * every time. A struct with no listener and false therefore still carries one field.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("registerUserListener_args"));
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            // Always present on the wire, so the server never has to rely on the isset flag to
            // find this value.
            oprot.writeFieldBegin(RETURN_USER_INFO_FIELD_DESC);
            oprot.writeBool(this.returnUserInfo);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for getFullDeviceInfo, holding a Device struct as field 0.
     */
    public static final class getFullDeviceInfo_result implements Serializable {
        public Device success;

        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getFullDeviceInfo_result() {
        }

        public getFullDeviceInfo_result(Device success) {
            this.success = success;
        }

        /**
         * Decodes a STRUCT-typed field 0 into a Device and skips the rest until STOP.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    switch (field.id) {
                        case 0:
                            if (b != 12) {
                                TProtocolUtil.skip(iprot, b);
                                break;
                            } else {
                                // The Device consumes its own nested fields before this loop reads
                                // the next field header.
                                this.success = new Device();
                                this.success.read(iprot);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(iprot, b);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Omits success when it is null, so the client's check for field 0 fails and it throws
         * MISSING_RESULT.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFullDeviceInfo_result"));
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
     * Request struct for a method without parameters; its body is an empty struct.
     */
    public static final class getFullDeviceInfo_args implements Serializable {
        public getFullDeviceInfo_args() {
        }

        /**
         * Reads to STOP, skipping anything present, so the Processor can then close the message.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                byte b = field.type;
                if (b != 0) {
                    short s = field.id;
                    TProtocolUtil.skip(iprot, b);
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        /**
         * Writes the empty struct that getFullDeviceInfo sends as its request body.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getFullDeviceInfo_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Operations that Processor dispatches and Client forwards over the wire; a server supplies an
     * implementation of this interface. Value-returning methods need to return non-null, because
     * the Client reports a null reply field as a missing result.
     */
    public interface Iface {
        void deregisterUserListener(DeviceCallback deviceCallback);

        /**
         * Only exchangeDeviceServices and the two remoteServices methods declare TException. The
         * Client's versions leave the clause out but still let TException reach the caller through
         * rethrow.
         */
        DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException;

        /**
         * The boolean is sent on every call, even when it is false.
         */
        UserInfo getCurrentUserInfo(boolean returnUserInfo);

        DeviceCallback getDataExporterFor(String dataProvider);

        DeviceServices getDeviceServices();

        DeviceServices getDeviceServicesBySid(String sid);

        /**
         * Takes no arguments; the request body is the empty getFullDeviceInfo_args struct.
         */
        Device getFullDeviceInfo();

        Description getLocalService(String sid);

        /**
         * returnUserInfo crosses the wire as a plain boolean that is always sent.
         */
        void registerUserListener(DeviceCallback listener, boolean returnUserInfo);

        /**
         * Void on the wire as well: the caller waits for an empty reply, so a normal return means
         * the server finished the call.
         */
        void remoteServicesFound(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException;

        void remoteServicesLost(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) throws TException;
    }

    /**
     * Server-side dispatcher. It reads one request message, decodes its argument struct, calls the
     * matching Iface method and writes the reply under the same sequence id. Each process call
     * handles exactly one message.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Target of every dispatched call, set once in the constructor.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * TProcessor entry point. Passing null makes the three-argument form read the message
         * header itself.
         */
        @Override // org.apache.thrift.TProcessor
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, (org.apache.thrift.protocol.TMessage) null);
        }

        /**
         * A caller that has already read the message header can pass it in as msg; otherwise the
         * header is read here. Returns true after any reply, including the unknown-method error,
         * and false after a TProtocolException raised while reading or writing.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, org.apache.thrift.protocol.TMessage msg) throws TException {
            org.apache.thrift.protocol.TMessage msg2;
            if (msg == null) {
                msg2 = iprot.readMessageBegin();
            } else {
                msg2 = msg;
            }
            // The request's sequence id is echoed in every reply so the client can match the reply
            // to the call it is waiting on.
            int b = msg2.seqid;
            try {
                // Dispatch is by exact, case-sensitive method name. Each branch reads the args,
                // ends the request message, calls the Iface, then writes a REPLY message (type 2)
                // holding the result struct and flushes it.
                if (msg2.name.equals("getFullDeviceInfo")) {
                    new getFullDeviceInfo_args().read(iprot);
                    // readMessageEnd comes after the args are consumed and before the reply is
                    // written, which leaves the input at the start of the next message when this
                    // returns.
                    iprot.readMessageEnd();
                    getFullDeviceInfo_result result = new getFullDeviceInfo_result();
                    // A null return from the Iface is sent as a reply with no field 0, which
                    // Client.getFullDeviceInfo reports as an unknown result.
                    result.success = this.iface_.getFullDeviceInfo();
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFullDeviceInfo", (byte) 2, b));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // Flushing pushes the reply through the transport; with a buffering transport,
                    // the client would otherwise wait for bytes still held in the buffer.
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("registerUserListener")) {
                    registerUserListener_args registeruserlistener_args = new registerUserListener_args();
                    registeruserlistener_args.read(iprot);
                    iprot.readMessageEnd();
                    registerUserListener_result registeruserlistener_result = new registerUserListener_result();
                    // The void Iface call runs before any reply is written, so the empty reply
                    // goes out only after it returns. If it throws anything other than
                    // TProtocolException, that exception leaves process and no reply is written.
                    this.iface_.registerUserListener(registeruserlistener_args.listener, registeruserlistener_args.returnUserInfo);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerUserListener", (byte) 2, b));
                    registeruserlistener_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("deregisterUserListener")) {
                    deregisterUserListener_args deregisteruserlistener_args = new deregisterUserListener_args();
                    deregisteruserlistener_args.read(iprot);
                    iprot.readMessageEnd();
                    deregisterUserListener_result deregisteruserlistener_result = new deregisterUserListener_result();
                    // The listener given to the Iface is the copy decoded from the request, or
                    // null if field 1 was absent.
                    this.iface_.deregisterUserListener(deregisteruserlistener_args.listener);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterUserListener", (byte) 2, b));
                    deregisteruserlistener_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("getCurrentUserInfo")) {
                    getCurrentUserInfo_args getcurrentuserinfo_args = new getCurrentUserInfo_args();
                    getcurrentuserinfo_args.read(iprot);
                    iprot.readMessageEnd();
                    getCurrentUserInfo_result getcurrentuserinfo_result = new getCurrentUserInfo_result();
                    // Passes the decoded boolean; if the request omitted field 1, the value here
                    // is false.
                    getcurrentuserinfo_result.success = this.iface_.getCurrentUserInfo(getcurrentuserinfo_args.returnUserinfo);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getCurrentUserInfo", (byte) 2, b));
                    getcurrentuserinfo_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("getLocalService")) {
                    getLocalService_args getlocalservice_args = new getLocalService_args();
                    getlocalservice_args.read(iprot);
                    iprot.readMessageEnd();
                    getLocalService_result getlocalservice_result = new getLocalService_result();
                    // A sid missing from the request arrives here as null.
                    getlocalservice_result.success = this.iface_.getLocalService(getlocalservice_args.sid);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalService", (byte) 2, b));
                    getlocalservice_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("getDeviceServices")) {
                    // The empty args struct is still read so the stream sits at the message end
                    // before readMessageEnd.
                    new getDeviceServices_args().read(iprot);
                    iprot.readMessageEnd();
                    getDeviceServices_result result2 = new getDeviceServices_result();
                    result2.success = this.iface_.getDeviceServices();
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServices", (byte) 2, b));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("exchangeDeviceServices")) {
                    exchangeDeviceServices_args exchangedeviceservices_args = new exchangeDeviceServices_args();
                    exchangedeviceservices_args.read(iprot);
                    iprot.readMessageEnd();
                    exchangeDeviceServices_result exchangedeviceservices_result = new exchangeDeviceServices_result();
                    // Both parameters may be null if the client left them out; whatever the Iface
                    // returns is sent back as field 0.
                    exchangedeviceservices_result.success = this.iface_.exchangeDeviceServices(exchangedeviceservices_args.deviceServices, exchangedeviceservices_args.explorerId);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("exchangeDeviceServices", (byte) 2, b));
                    exchangedeviceservices_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("getDeviceServicesBySid")) {
                    getDeviceServicesBySid_args getdeviceservicesbysid_args = new getDeviceServicesBySid_args();
                    getdeviceservicesbysid_args.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceServicesBySid_result getdeviceservicesbysid_result = new getDeviceServicesBySid_result();
                    // The result's success is whatever the Iface returned; a null means only STOP
                    // goes back.
                    getdeviceservicesbysid_result.success = this.iface_.getDeviceServicesBySid(getdeviceservicesbysid_args.sid);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServicesBySid", (byte) 2, b));
                    getdeviceservicesbysid_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("remoteServicesFound")) {
                    remoteServicesFound_args remoteservicesfound_args = new remoteServicesFound_args();
                    remoteservicesfound_args.read(iprot);
                    iprot.readMessageEnd();
                    remoteServicesFound_result remoteservicesfound_result = new remoteServicesFound_result();
                    // The decoded list is null if the request omitted field 2, and an empty list
                    // if it was sent with size 0.
                    this.iface_.remoteServicesFound(remoteservicesfound_args.remoteDevice, remoteservicesfound_args.serviceDescriptions, remoteservicesfound_args.explorerId);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesFound", (byte) 2, b));
                    remoteservicesfound_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("remoteServicesLost")) {
                    remoteServicesLost_args remoteserviceslost_args = new remoteServicesLost_args();
                    remoteserviceslost_args.read(iprot);
                    iprot.readMessageEnd();
                    remoteServicesLost_result remoteserviceslost_result = new remoteServicesLost_result();
                    // Same argument layout as remoteServicesFound; the empty reply is written only
                    // after the Iface call returns.
                    this.iface_.remoteServicesLost(remoteserviceslost_args.remoteDevice, remoteserviceslost_args.serviceDescriptions, remoteserviceslost_args.explorerId);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesLost", (byte) 2, b));
                    remoteserviceslost_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.name.equals("getDataExporterFor")) {
                    getDataExporterFor_args getdataexporterfor_args = new getDataExporterFor_args();
                    getdataexporterfor_args.read(iprot);
                    iprot.readMessageEnd();
                    getDataExporterFor_result getdataexporterfor_result = new getDataExporterFor_result();
                    // The returned DeviceCallback is serialized back as a struct in field 0.
                    getdataexporterfor_result.success = this.iface_.getDataExporterFor(getdataexporterfor_args.dataProvider);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDataExporterFor", (byte) 2, b));
                    getdataexporterfor_result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Unknown name: the whole argument struct (type 12) is skipped unread to keep
                    // the stream aligned. Then an EXCEPTION message (type 3) with code 1,
                    // UNKNOWN_METHOD, goes back under the same name and sequence id. Example: a
                    // request named ping gets back the text Invalid method name: 'ping'.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    TApplicationException tApplicationException = new TApplicationException(1, "Invalid method name: '" + msg2.name + "'");
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg2.name, (byte) 3, msg2.seqid));
                    tApplicationException.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // Reaching this line means a reply was written, either a result or the
                // unknown-method error.
                return true;
            } catch (TProtocolException e) {
                // On a TProtocolException, the request message is closed with readMessageEnd and
                // an exception reply with code 7, PROTOCOL_ERROR, is sent with the original
                // sequence id and the exception's text; process then returns false.
                iprot.readMessageEnd();
                TApplicationException tApplicationException2 = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg2.name, (byte) 3, b));
                tApplicationException2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Client-side stub. Each Iface method writes a CALL message (type 1) under a new sequence id,
     * flushes it, then blocks reading the reply. A reply of type 3 is read as a
     * TApplicationException and thrown; a reply with another sequence id is rejected with code 4
     * (BAD_SEQUENCE_ID); a value-returning call whose reply has no result throws code 5
     * (MISSING_RESULT).
     */
    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        /**
         * Every call here reads from iprot_ and writes to oprot_; the getters return these same
         * fields.
         */
        protected TProtocol iprot_;
        protected TProtocol oprot_;
        /**
         * Request id counter, starting at 0 and pre-incremented by each call, so the first request
         * carries 1. Past Integer.MAX_VALUE it wraps to negative values, which still match because
         * both ends compare the same int.
         */
        protected int seqid_;

        /**
         * The two protocols may be the same object; Factory.getClient(prot) builds a Client that
         * way.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        /**
         * Returns the protocol that replies are read from.
         */
        @Override // org.apache.thrift.TServiceClient
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        /**
         * Returns the protocol that requests are written to.
         */
        @Override // org.apache.thrift.TServiceClient
        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Round trip for getFullDeviceInfo. Any failure, including a transport TException, reaches
         * the caller unchanged through rethrow, even though the method declares no exceptions.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public Device getFullDeviceInfo() {
            try {
                // ++seqid_ both advances the counter and stamps the request; that same field is
                // compared with the reply's id below.
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFullDeviceInfo", (byte) 1, ++this.seqid_));
                new getFullDeviceInfo_args().write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                // Blocks until the reply header arrives. The very next message on iprot_ is taken
                // as this call's reply.
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                // Type 3 is Thrift's EXCEPTION message type. Its body is a TApplicationException,
                // which is read and then thrown once the message is closed.
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "getFullDeviceInfo failed: out of sequence response");
                } else {
                    getFullDeviceInfo_result result = new getFullDeviceInfo_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // A null success means the server's reply had no field 0, as happens when its
                    // Iface returned null; that case becomes code 5.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "getFullDeviceInfo failed: unknown result");
                }
            } catch (Throwable undeclared) {
                // The TApplicationException thrown above lands here as well and is rethrown as the
                // same object.
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends the listener and flag and waits for the empty reply; a normal return means the
         * server handled the registration.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerUserListener", (byte) 1, ++this.seqid_));
                // The constructor marks returnUserInfo as set; the listener is sent only if it is
                // non-null.
                new registerUserListener_args(listener, returnUserInfo).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "registerUserListener failed: out of sequence response");
                } else {
                    // The empty result is still read, consuming the reply body up to STOP before
                    // the message is closed.
                    new registerUserListener_result().read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Same call-and-confirm pattern as registerUserListener, sending only the listener struct.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public void deregisterUserListener(DeviceCallback listener) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterUserListener", (byte) 1, ++this.seqid_));
                new deregisterUserListener_args(listener).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "deregisterUserListener failed: out of sequence response");
                } else {
                    // Reads the empty reply body so the input stream ends exactly at this
                    // message's end.
                    new deregisterUserListener_result().read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends the boolean flag and returns the UserInfo found in field 0 of the reply; a reply
         * without it throws MISSING_RESULT.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public UserInfo getCurrentUserInfo(boolean returnUserinfo) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getCurrentUserInfo", (byte) 1, ++this.seqid_));
                // The one-argument constructor marks the flag as set, and the boolean is written
                // whatever its value.
                new getCurrentUserInfo_args(returnUserinfo).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "getCurrentUserInfo failed: out of sequence response");
                } else {
                    getCurrentUserInfo_result result = new getCurrentUserInfo_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "getCurrentUserInfo failed: unknown result");
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Asks for one local service by sid and returns its Description; a null sid is simply left
         * out of the request.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public Description getLocalService(String sid) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalService", (byte) 1, ++this.seqid_));
                new getLocalService_args(sid).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "getLocalService failed: out of sequence response");
                } else {
                    getLocalService_result result = new getLocalService_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // A Description must come back; a null here raises code 5 instead of returning
                    // null to the caller.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "getLocalService failed: unknown result");
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Parameterless request; the reply's DeviceServices is returned, or MISSING_RESULT is
         * thrown if the reply has none.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public DeviceServices getDeviceServices() {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServices", (byte) 1, ++this.seqid_));
                new getDeviceServices_args().write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "getDeviceServices failed: out of sequence response");
                } else {
                    getDeviceServices_result result = new getDeviceServices_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "getDeviceServices failed: unknown result");
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Same flow as getDeviceServices, with the sid sent as field 1.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public DeviceServices getDeviceServicesBySid(String sid) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServicesBySid", (byte) 1, ++this.seqid_));
                new getDeviceServicesBySid_args(sid).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "getDeviceServicesBySid failed: out of sequence response");
                } else {
                    getDeviceServicesBySid_result result = new getDeviceServicesBySid_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "getDeviceServicesBySid failed: unknown result");
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends this side's DeviceServices and explorer id and returns the peer's DeviceServices
         * from the reply.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("exchangeDeviceServices", (byte) 1, ++this.seqid_));
                new exchangeDeviceServices_args(deviceServices, explorerId).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "exchangeDeviceServices failed: out of sequence response");
                } else {
                    exchangeDeviceServices_result result = new exchangeDeviceServices_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // Returns the decoded object; a reply without field 0 falls through to the
                    // code-5 exception.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "exchangeDeviceServices failed: unknown result");
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends the device, its service descriptions and the explorer id, and waits for the empty
         * confirmation.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public void remoteServicesFound(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesFound", (byte) 1, ++this.seqid_));
                // An empty serviceDescriptions list is sent with size 0, and a null one is left
                // out; the server sees these as empty and null respectively.
                new remoteServicesFound_args(remoteDevice, serviceDescriptions, explorerId).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "remoteServicesFound failed: out of sequence response");
                } else {
                    // Consumes the empty reply so the next call starts on a fresh message.
                    new remoteServicesFound_result().read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Same layout as remoteServicesFound, sent under the method name remoteServicesLost.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public void remoteServicesLost(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesLost", (byte) 1, ++this.seqid_));
                new remoteServicesLost_args(remoteDevice, serviceDescriptions, explorerId).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "remoteServicesLost failed: out of sequence response");
                } else {
                    new remoteServicesLost_result().read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Asks for the DeviceCallback tied to a data provider name and returns it from field 0 of
         * the reply.
         */
        @Override // com.amazon.whisperlink.service.DeviceManager.Iface
        public DeviceCallback getDataExporterFor(String dataProvider) {
            try {
                this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDataExporterFor", (byte) 1, ++this.seqid_));
                new getDataExporterFor_args(dataProvider).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException e = TApplicationException.readFrom(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw e;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(4, "getDataExporterFor failed: out of sequence response");
                } else {
                    getDataExporterFor_result result = new getDataExporterFor_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // The returned callback is the object decoded from the reply, built by
                    // getDataExporterFor_result.read.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "getDataExporterFor failed: unknown result");
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        // Rethrows any throwable, checked or not, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T has no effect at run time, so the original throwable object is thrown
            // as is. The RuntimeException return type lets callers write throw rethrow(x), which
            // tells the compiler the catch block cannot complete.
            throw (T) thrown;
        }

        /**
         * Builds Clients for code that goes through TServiceClientFactory.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            @Override // org.apache.thrift.TServiceClientFactory
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                // Uses separate protocols for the input and output directions.
                return new Client(iprot, oprot);
            }

            @Override // org.apache.thrift.TServiceClientFactory
            public Client getClient(TProtocol prot) {
                // Uses a single protocol for both directions, so requests and replies share one
                // stream.
                return new Client(prot, prot);
            }
        }
    }
}
