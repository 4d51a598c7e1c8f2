/*
 * Carries remote calls on a media player over Thrift protocols: Client turns each Iface call into
 * one request message and decodes the single reply, while Processor reads one request, dispatches
 * it by method name to an Iface implementation and writes one reply. Every call has an _args
 * struct, written by the client and read by the processor, and a _result struct going the other
 * way, whose field 0 holds a return value and field 1 a SimplePlayerException. A Client shares its
 * two protocols and the seqid_ counter across all its methods, and each method writes, flushes and
 * then blocks on the reply, so one Client carries one call at a time. Processor echoes the
 * request's sequence number in every reply so the Client can pair them.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperlink.service.DeviceCallback;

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
 * Holds no state of its own; it only groups the player contract, the calling side that encodes
 * each contract method into a request message, the serving side that decodes requests and calls an
 * implementation, and one argument struct plus one result struct per method.
 */
public class SimplePlayer {

    /**
     * The set of calls a remote player answers. Client implements it by sending one message per
     * call and blocking for the reply, and Processor forwards each decoded request to an
     * implementation of it; the method names here are the exact strings both sides put in the
     * message header.
     */
    public interface Iface {

        /**
         * Has no arguments and no return value; over the wire it travels as an empty stop_args
         * struct, and success is a stop_result with no fields set.
         */
        public void stop() throws SimplePlayerException;

        public void play() throws SimplePlayerException;

        public void pause() throws SimplePlayerException;

        /**
         * A null mimeType is not sent at all: isMimeTypeSupported_args writes field 1 only when
         * the string is non-null, so the serving implementation then receives null.
         */
        public boolean isMimeTypeSupported(String mimeType)
            throws SimplePlayerException;

        /**
         * Over the wire the answer is a nested struct in result field 0; a serving implementation
         * that returns null without throwing makes the calling Client fail with a
         * TApplicationException of code 5 instead of returning null.
         */
        public SimplePlayerStatus getStatus() throws SimplePlayerException;

        /**
         * Travels as a 64-bit integer in result field 0; zero is a valid answer, which is why the
         * result keeps a separate set flag rather than testing the value.
         */
        public long getDuration() throws SimplePlayerException;

        public long getPosition() throws SimplePlayerException;

        public boolean isMute() throws SimplePlayerException;

        /**
         * The mute flag is always sent, even when an args instance was never given one, in which
         * case the peer receives false.
         */
        public void setMute(boolean mute) throws SimplePlayerException;

        /**
         * Travels as a double in result field 0; 0.0 is told apart from no answer by a set flag,
         * not by the value.
         */
        public double getVolume() throws SimplePlayerException;

        /**
         * The volume is sent unchanged; neither Client nor Processor checks its range, so any
         * double, including negative or NaN values, reaches the implementation.
         */
        public void setVolume(double volume) throws SimplePlayerException;

        /**
         * styleJson goes as an optional string field; null is omitted and arrives as null, and the
         * text is never parsed by this code.
         */
        public void setPlayerStyle(String styleJson)
            throws SimplePlayerException;

        /**
         * The five values travel as fields 1 to 5 of setMediaSource_args in parameter order; the
         * three strings are omitted when null and arrive as null, while both booleans are always
         * sent.
         */
        public void setMediaSource(String source, String metadataJson,
                                   boolean autoPlay, boolean playInBg,
                                   String info) throws SimplePlayerException;

        /**
         * seekMode travels as its int value from getValue and is turned back with findByValue; a
         * null seekMode is not sent and arrives as null, while positionMilliseconds is always
         * sent.
         */
        public void seek(SimplePlayerSeekMode seekMode,
                         long positionMilliseconds) throws SimplePlayerException;

        /**
         * Declares no exception, and its result struct carries no ue field; Processor calls it
         * without the try that wraps the other calls and writes the reply only after it returns.
         */
        public void addStatusCallback(
            DeviceCallback cb);

        /**
         * Mirrors addStatusCallback with the same argument layout and an equally empty result; the
         * implementation receives a DeviceCallback newly built from the request, never the
         * caller's object, so any matching for removal can rely only on its content.
         */
        public void removeStatusCallback(
            DeviceCallback cb);

        /**
         * freqMs is always sent as a 64-bit integer; no bound is checked here, so zero or negative
         * values reach the implementation as given.
         */
        public void setPositionUpdateInterval(long freqMs)
            throws SimplePlayerException;

        /**
         * command is an opaque string for the implementation; null is omitted on the wire and
         * arrives as null.
         */
        public void sendCommand(String command)
            throws SimplePlayerException;

        /**
         * Like getStatus, the answer is a nested struct in result field 0, and a null return on
         * the serving side turns into a code 5 failure for the caller.
         */
        public SimplePlayerMediaInfo getMediaInfo()
            throws SimplePlayerException;
    }

    /**
     * Every method runs the same exchange on the shared protocols: write a header named after the
     * method with type 1 and ++seqid_, write the args struct, end the message and flush, then read
     * the reply header, turn a type 3 reply into a thrown TApplicationException, reject a
     * mismatched sequence number with code 4, read the result struct, and finally return the value
     * or throw the carried SimplePlayerException. A call occupies both protocols from its write to
     * its read, so one Client serves one call at a time.
     */
    public static class Client extends org.apache.thrift.TServiceClient implements Iface {
        /**
         * Lets generic code build Clients through TServiceClientFactory; it keeps no state, so one
         * instance can build any number of Clients.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            /**
             * Uses one protocol for both directions, which suits a transport that reads and writes
             * on the same connection.
             */
            public Client getClient(TProtocol prot) {
                return new Client(prot, prot);
            }

            /**
             * Takes separate protocols for requests and replies, for example when the two
             * directions run over distinct transports.
             */
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Passes the protocols to TServiceClient and also stores them in iprot_ and oprot_, which
         * are the fields every call method reads and writes; seqid_ starts at 0.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * Source of every reply this Client reads; each call reads exactly one reply message from
         * it after flushing its request.
         */
        protected TProtocol iprot_;
        /**
         * Destination of every request; its transport is flushed at the end of each request so the
         * peer can answer.
         */
        protected TProtocol oprot_;

        /**
         * Counter shared by all call methods: each call increments it before writing, so the first
         * call sends 1, the second 2, and the reply must echo that number. After Integer.MAX_VALUE
         * calls the increment wraps to Integer.MIN_VALUE; the check still holds because Processor
         * returns the value it received unchanged.
         */
        protected int seqid_;

        /**
         * Returns the protocol passed as iprot, the same object the call methods read replies
         * from.
         */
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        /**
         * Returns the protocol passed as oprot; anything written to it from outside between calls
         * lands in the same stream as the requests.
         */
        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased at runtime, so the throwable passes through
            // unchanged whether it is a checked TException, a SimplePlayerException or an Error.
            // The RuntimeException return type is never produced; it lets callers write throw
            // rethrow(x) as a statement that ends the method.
            throw (T) thrown;
        }

        /**
         * Sends a stop request and waits for its reply. Returns normally only when the reply is a
         * type 2 message with the expected sequence number whose stop_result has no ue; every
         * other outcome is thrown through rethrow.
         */
        public void stop() {
            try {
                // The counter is incremented before the header is built, so the value written here
                // is the same one compared with msg.seqid below; type 1 marks a call, and
                // Processor dispatches on the name alone.
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "stop", (byte) 1, ++seqid_));
                // stop has no arguments, yet an empty struct is still written so the peer's
                // stop_args.read finds a struct to read before readMessageEnd.
                new stop_args().write(oprot_);
                oprot_.writeMessageEnd();
                // The flush has to come before readMessageBegin: on a buffered transport the
                // request could otherwise stay unsent while this thread blocks waiting for a reply
                // to it.
                oprot_.getTransport().flush();
                // Blocks until the peer's reply header arrives; there is no timeout in this code,
                // so any limit comes from the transport, and its failure surfaces as a TException
                // through rethrow.
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                // Type 3 is what Processor writes for an unknown method name, a failure other than
                // SimplePlayerException, or a request it could not parse; the body is then a
                // TApplicationException rather than a stop_result, so it is read with
                // TApplicationException.readFrom.
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    // Ends the reply message before throwing so the whole exception reply has been
                    // consumed and the next call starts at a message boundary.
                    iprot_.readMessageEnd();
                    throw x;
                }
                // Guards against pairing this call with another call's reply. Example: if seqid_
                // is 7 but the header carries 6, code 4 is thrown and the result body is not read
                // here.
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "stop failed: out of sequence response");
                }
                // A stop_result with no ue means success; the struct has no return field to check.
                stop_result result = new stop_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // The peer's SimplePlayerException is thrown here and at once caught by the
                // Throwable handler below, which rethrows it unchanged to the caller.
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                // Funnels everything, including transport failures, the TApplicationException
                // values above and the peer's SimplePlayerException, to the caller without
                // wrapping, which is how a method with no throws clause still delivers the checked
                // exceptions of Iface.
                throw rethrow(undeclared);
            }
        }

        /**
         * Same exchange as stop under the message name play; the name must equal the string
         * Processor tests with String.equals, otherwise the peer answers with an invalid-method
         * exception reply of code 1.
         */
        public void play() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "play", (byte) 1, ++seqid_));
                new play_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                // The error text names the method, which is what tells apart code 4 failures of
                // different calls.
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "play failed: out of sequence response");
                }
                // The reply body is parsed field by field; fields play_result does not know are
                // skipped by its read, so a peer that sends extra fields does not break this call.
                play_result result = new play_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Same exchange again under the name pause; as with stop and play, a reply whose result
         * holds no ue counts as success, so nothing else is checked after readMessageEnd.
         */
        public void pause() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "pause", (byte) 1, ++seqid_));
                new pause_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                // Reading the header leaves iprot_ at the start of the reply body, which the code
                // below reads either as an exception or as pause_result.
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "pause failed: out of sequence response");
                }
                pause_result result = new pause_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the peer's boolean answer. The outcome is decided in a fixed order: a flagged
         * success field wins, then a carried SimplePlayerException, and a reply with neither fails
         * with code 5.
         */
        public boolean isMimeTypeSupported(String mimeType) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "isMimeTypeSupported", (byte) 1, ++seqid_));
                // mimeType is copied into the args struct, which writes field 1 only when it is
                // non-null.
                new isMimeTypeSupported_args(mimeType).write(
                        oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "isMimeTypeSupported failed: out of sequence response");
                }
                isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // The set flag is tested instead of the value because false is a valid answer and
                // a boolean field cannot be null. Example: a reply with field 0 set to false
                // raises the flag, so false is returned; a reply without field 0 leaves the flag
                // false and falls through.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                // Reached only when no answer was read; a SimplePlayerException carried in field 1
                // is rethrown as is.
                if (result.ue != null) {
                    throw result.ue;
                }
                // Neither field present, for example an empty result struct, is reported as code 5
                // with the method name in the text.
                throw new TApplicationException(
                        5,
                        "isMimeTypeSupported failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the peer's status struct, decoded into a new SimplePlayerStatus by
         * getStatus_result.read.
         */
        public SimplePlayerStatus getStatus() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "getStatus", (byte) 1, ++seqid_));
                new getStatus_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "getStatus failed: out of sequence response");
                }
                getStatus_result result = new getStatus_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // For an object result, presence is tested with null instead of a flag; if a reply
                // carried both fields, the status would be returned and the exception ignored.
                if (result.success != null) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                // Also reached when the serving implementation returned null, since Processor then
                // writes neither field.
                throw new TApplicationException(
                        5,
                        "getStatus failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the peer's 64-bit duration; the value is passed through unscaled, with no check
         * of sign or range.
         */
        public long getDuration() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "getDuration", (byte) 1, ++seqid_));
                new getDuration_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "getDuration failed: out of sequence response");
                }
                getDuration_result result = new getDuration_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // A duration of 0 is a legitimate answer, so presence comes from the flag that
                // getDuration_result.read raises only when field 0 arrives with the 64-bit integer
                // type.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(
                        5,
                        "getDuration failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Same shape as getDuration under the name getPosition; the returned long is whatever the
         * peer's implementation reported.
         */
        public long getPosition() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "getPosition", (byte) 1, ++seqid_));
                new getPosition_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "getPosition failed: out of sequence response");
                }
                getPosition_result result = new getPosition_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // Example: a reply whose field 0 arrives with a type other than the 64-bit one is
                // skipped by read, the flag stays false, and unless ue is set the call fails with
                // code 5.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(
                        5,
                        "getPosition failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the peer's mute flag by the same ordered checks as isMimeTypeSupported.
         */
        public boolean isMute() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "isMute", (byte) 1, ++seqid_));
                new isMute_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "isMute failed: out of sequence response");
                }
                isMute_result result = new isMute_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // false from the peer still raises the flag, so an unmuted player returns false
                // here rather than falling through to the code 5 failure.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(
                        5,
                        "isMute failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends the mute flag and returns once the reply holds no ue.
         */
        public void setMute(boolean mute) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "setMute", (byte) 1, ++seqid_));
                // The constructor marks mute as set, and setMute_args.write sends the field in any
                // case.
                new setMute_args(mute).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "setMute failed: out of sequence response");
                }
                setMute_result result = new setMute_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the peer's volume as a double, unchanged; no range is assumed by this code.
         */
        public double getVolume() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "getVolume", (byte) 1, ++seqid_));
                new getVolume_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "getVolume failed: out of sequence response");
                }
                getVolume_result result = new getVolume_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // 0.0 is a valid volume, so presence is taken from the set flag; a NaN answer is
                // also returned as is.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(
                        5,
                        "getVolume failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends the volume as field 1 and succeeds when the reply carries no ue.
         */
        public void setVolume(double volume) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "setVolume", (byte) 1, ++seqid_));
                new setVolume_args(volume).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "setVolume failed: out of sequence response");
                }
                setVolume_result result = new setVolume_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends styleJson as an opaque string and succeeds when the reply carries no ue; the text
         * is neither parsed nor validated here.
         */
        public void setPlayerStyle(String styleJson) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "setPlayerStyle", (byte) 1, ++seqid_));
                new setPlayerStyle_args(styleJson).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "setPlayerStyle failed: out of sequence response");
                }
                setPlayerStyle_result result = new setPlayerStyle_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends all five values in one request and returns only after the peer's implementation
         * call has finished and its reply has been read.
         */
        public void setMediaSource(String source, String metadataJson,
                                   boolean autoPlay, boolean playInBg,
                                   String info) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "setMediaSource", (byte) 1, ++seqid_));
                // The constructor marks both booleans as set; strings that are null are dropped by
                // setMediaSource_args.write and reach the implementation as null.
                new setMediaSource_args(
                        source, metadataJson, autoPlay, playInBg, info).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "setMediaSource failed: out of sequence response");
                }
                setMediaSource_result result = new setMediaSource_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends a seek request made of a mode and a position in milliseconds, and succeeds when
         * the reply carries no ue.
         */
        public void seek(SimplePlayerSeekMode seekMode,
                         long positionMilliseconds) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "seek", (byte) 1, ++seqid_));
                // seekMode is written as its int value only when non-null; positionMilliseconds is
                // always written, so a null mode still sends the position.
                new seek_args(seekMode, positionMilliseconds).write(
                        oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "seek failed: out of sequence response");
                }
                seek_result result = new seek_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Registers a callback descriptor with the peer. Its result type has no ue field, so the
         * only failures are TApplicationException replies, sequence mismatches, and protocol or
         * transport errors.
         */
        public void addStatusCallback(
            DeviceCallback cb) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "addStatusCallback", (byte) 1, ++seqid_));
                // cb is written as a nested struct through its own write method when non-null; a
                // null cb sends an empty args struct and the implementation receives null.
                new addStatusCallback_args(
                    cb).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "addStatusCallback failed: out of sequence response");
                }
                // The result is read only to consume the reply body; it holds nothing, so there is
                // no value or exception to act on.
                addStatusCallback_result result = new addStatusCallback_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Same exchange as addStatusCallback under the name removeStatusCallback, with an equally
         * empty result.
         */
        public void removeStatusCallback(
            DeviceCallback cb) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "removeStatusCallback", (byte) 1, ++seqid_));
                new removeStatusCallback_args(
                    cb).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "removeStatusCallback failed: out of sequence response");
                }
                removeStatusCallback_result result = new removeStatusCallback_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends freqMs as a 64-bit integer and succeeds when the reply carries no ue; the value is
         * passed without any unit conversion.
         */
        public void setPositionUpdateInterval(long freqMs) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "setPositionUpdateInterval", (byte) 1, ++seqid_));
                new setPositionUpdateInterval_args(
                    freqMs).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "setPositionUpdateInterval failed: out of sequence response");
                }
                setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Sends one command string and succeeds when the reply carries no ue; the peer's
         * implementation decides what the text means.
         */
        public void sendCommand(String command) {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "sendCommand", (byte) 1, ++seqid_));
                new sendCommand_args(command).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "sendCommand failed: out of sequence response");
                }
                sendCommand_result result = new sendCommand_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        /**
         * Returns the peer's media info struct by the same checks as getStatus: a non-null success
         * first, then ue, then a code 5 failure.
         */
        public SimplePlayerMediaInfo getMediaInfo() {
            try {
                oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        "getMediaInfo", (byte) 1, ++seqid_));
                new getMediaInfo_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.readFrom(
                            iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(
                            4,
                            "getMediaInfo failed: out of sequence response");
                }
                getMediaInfo_result result = new getMediaInfo_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // A reply with an empty success struct still returns a non-null object, since read
                // creates the instance before reading its fields.
                if (result.success != null) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(
                        5,
                        "getMediaInfo failed: unknown result");
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }
    }
    /**
     * Serves requests for one Iface implementation: each process call handles exactly one message
     * from iprot and writes exactly one reply to oprot, so serving a connection means calling
     * process once per request.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The implementation every branch calls; it is set once by the constructor, and Processor
         * keeps no other state.
         */
        private Iface iface_;
        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Reads the request header, selects a branch by comparing msg.name with each method name,
         * reads that call's args and ends the request message, calls iface_, then writes a reply
         * carrying the request's seqid and flushes. Returns true after a normal reply, after a
         * reply carrying SimplePlayerException, and after answering an unknown name; returns false
         * after writing an internal-error or protocol-error reply. A TException other than
         * TProtocolException is not caught and leaves through the throws clause.
         */
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
            // Kept apart from msg so every reply, including the error replies below, echoes the
            // caller's number and passes the Client's sequence check.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("stop")) {
                    stop_args args = new stop_args();
                    // Even with no fields, the args struct is read so that any fields the peer
                    // sent are skipped and the stream reaches the end of the request.
                    args.read(iprot);
                    // The request is finished before iface_ is called, so the reply written
                    // afterwards never follows unread request bytes.
                    iprot.readMessageEnd();
                    // Starts with ue null, which is the success reply if the call returns
                    // normally.
                    stop_result result = new stop_result();
                    try {
                        iface_.stop();
                    } catch (SimplePlayerException ue) {
                        // An expected failure of the implementation travels back as field 1 of a
                        // normal reply, and process still returns true.
                        result.ue = ue;
                    } catch (Throwable th) {
                        // Any other throwable, such as a RuntimeException from the implementation,
                        // becomes code 6 with a fixed text; the throwable's own message is not
                        // sent.
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing stop");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("stop",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        // false tells the caller of process that this request ended in an internal
                        // error, after the exception reply has already been flushed.
                        return false;
                    }
                    // Type 2 marks a normal reply; the Client reads its body as stop_result.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("stop",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("play")) {
                    play_args args = new play_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    play_result result = new play_result();
                    try {
                        // Invoked only after the whole request has been read, with nothing passed
                        // since play takes no arguments.
                        iface_.play();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing play");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("play",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    // Same reply path as stop: a type 2 message whose body is play_result, holding
                    // ue only if the implementation threw SimplePlayerException.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("play",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("pause")) {
                    pause_args args = new pause_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    pause_result result = new pause_result();
                    try {
                        iface_.pause();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        // The text names the method; it is what the Client surfaces as the message
                        // of the TApplicationException it throws.
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing pause");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("pause",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("pause",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("isMimeTypeSupported")) {
                    isMimeTypeSupported_args args = new isMimeTypeSupported_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                    try {
                        // args.mimeType is null when the request lacked field 1 or carried it with
                        // another type, and the implementation receives that null.
                        result.success = iface_.isMimeTypeSupported(
                                args.mimeType);
                        // The flag is raised only after the call returns, so if it throws
                        // SimplePlayerException the flag stays false and result.write sends ue
                        // instead. Example: a return of false stores false and raises the flag,
                        // and the reply carries field 0 with false.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing isMimeTypeSupported");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("isMimeTypeSupported",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("isMimeTypeSupported",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getStatus")) {
                    getStatus_args args = new getStatus_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getStatus_result result = new getStatus_result();
                    try {
                        // A null return is stored as is; result.write then writes neither field
                        // and the Client fails with code 5 for this call.
                        result.success = iface_.getStatus();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing getStatus");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getStatus",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getStatus",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getDuration")) {
                    getDuration_args args = new getDuration_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDuration_result result = new getDuration_result();
                    try {
                        // As with the boolean calls, the flag raised next lets result.write send a
                        // returned 0 instead of treating it as no answer.
                        result.success = iface_.getDuration();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing getDuration");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDuration",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDuration",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getPosition")) {
                    getPosition_args args = new getPosition_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getPosition_result result = new getPosition_result();
                    try {
                        // The position goes into field 0 as a 64-bit integer; nothing converts or
                        // clamps it between the implementation and the wire.
                        result.success = iface_.getPosition();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing getPosition");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getPosition",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getPosition",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("isMute")) {
                    isMute_args args = new isMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMute_result result = new isMute_result();
                    try {
                        // false and true are both answers; the flag raised on the next line is
                        // what makes write send field 0.
                        result.success = iface_.isMute();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing isMute");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("isMute",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("isMute",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("setMute")) {
                    setMute_args args = new setMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMute_result result = new setMute_result();
                    try {
                        // args.mute is false when the request had no mute field, because that is
                        // the default of a boolean field and read overwrites it only when field 1
                        // arrives with the boolean type.
                        iface_.setMute(args.mute);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing setMute");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setMute",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setMute",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getVolume")) {
                    getVolume_args args = new getVolume_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getVolume_result result = new getVolume_result();
                    try {
                        // The double is sent as returned, including NaN or out-of-range values.
                        result.success = iface_.getVolume();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing getVolume");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getVolume",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getVolume",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("setVolume")) {
                    setVolume_args args = new setVolume_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setVolume_result result = new setVolume_result();
                    try {
                        // args.volume is 0.0 when field 1 was missing or had another type.
                        iface_.setVolume(args.volume);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing setVolume");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setVolume",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setVolume",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("setPlayerStyle")) {
                    setPlayerStyle_args args = new setPlayerStyle_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPlayerStyle_result result = new setPlayerStyle_result();
                    try {
                        // args.styleJson is null when the request omitted it, which the Client
                        // does whenever its styleJson was null.
                        iface_.setPlayerStyle(
                                args.styleJson);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing setPlayerStyle");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setPlayerStyle",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setPlayerStyle",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("setMediaSource")) {
                    setMediaSource_args args = new setMediaSource_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMediaSource_result result = new setMediaSource_result();
                    try {
                        // Absent strings arrive as null and absent booleans as false; the set
                        // flags recorded by read are not consulted here, so a missing autoPlay and
                        // an explicit false look the same to the implementation.
                        iface_.setMediaSource(args.source, args.metadataJson, args.autoPlay,
                                args.playInBg, args.info);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing setMediaSource");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setMediaSource",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setMediaSource",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("seek")) {
                    seek_args args = new seek_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    seek_result result = new seek_result();
                    try {
                        // args.seekMode is null when field 1 was absent, and otherwise whatever
                        // SimplePlayerSeekMode.findByValue returned for the received int;
                        // positionMilliseconds is 0 when field 2 was absent.
                        iface_.seek(args.seekMode, args.positionMilliseconds);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing seek");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("seek",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("seek",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("addStatusCallback")) {
                    addStatusCallback_args args = new addStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    addStatusCallback_result result = new addStatusCallback_result();
                    // There is no try around this call, unlike the other branches; the reply below
                    // is written only if it returns.
                    iface_.addStatusCallback(args.cb);
                    // The empty result makes this reply a bare acknowledgement with the request's
                    // seqid.
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                            "addStatusCallback", (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("removeStatusCallback")) {
                    removeStatusCallback_args args = new removeStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeStatusCallback_result result = new removeStatusCallback_result();
                    // Handled like addStatusCallback: the callback is rebuilt from the request,
                    // and the reply is written only after the call returns.
                    iface_.removeStatusCallback(
                        args.cb);
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                            "removeStatusCallback", (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("setPositionUpdateInterval")) {
                    setPositionUpdateInterval_args args = new setPositionUpdateInterval_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                    try {
                        // args.freqMs is 0 when field 1 was missing, so an omitted interval
                        // reaches the implementation as zero.
                        iface_.setPositionUpdateInterval(args.freqMs);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing setPositionUpdateInterval");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setPositionUpdateInterval",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setPositionUpdateInterval",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("sendCommand")) {
                    sendCommand_args args = new sendCommand_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    sendCommand_result result = new sendCommand_result();
                    try {
                        // args.command is null when the request omitted field 1.
                        iface_.sendCommand(args.command);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing sendCommand");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("sendCommand",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("sendCommand",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("getMediaInfo")) {
                    getMediaInfo_args args = new getMediaInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getMediaInfo_result result = new getMediaInfo_result();
                    try {
                        // A null return leads, as in getStatus, to a reply with neither field and
                        // a code 5 failure on the Client.
                        result.success = iface_.getMediaInfo();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException x = new TApplicationException(
                                6,
                                "Internal error processing getMediaInfo");
                        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getMediaInfo",
                                (byte) 3,
                                seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getMediaInfo",
                            (byte) 2,
                            seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The arguments of an unknown method are handed to TProtocolUtil.skip with code 12, the code
                    // the struct fields in this file use, and readMessageEnd follows. That way the
                    // reply below is written only after the whole request has been taken off
                    // iprot.
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    // Code 1 with the received name in the text; the reply goes out under that
                    // same name and sequence number so the Client's check matches, and process
                    // then returns true.
                    TApplicationException x = new TApplicationException(
                            1,
                            "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                            msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // Reached after every reply branch that did not return false, including the
                // unknown-name branch.
                return true;
            } catch (TProtocolException e) {
                // A TProtocolException comes from the protocol while reading args or writing the
                // reply, for example on malformed data. The handler ends the request message,
                // answers with code 7 and the exception's message under the original name and
                // seqid, and returns false.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(7,
                        e.getMessage());
                oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(
                        msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }

    }

    /**
     * No fields. read hands every incoming field to TProtocolUtil.skip, so extra fields from a peer do not
     * disturb the stream. write emits only the stop marker.
     */
    @SuppressWarnings("unused")
    public static final class stop_args implements Serializable {


        public stop_args() {
        }

        /**
         * Processor calls this right after the header and before readMessageEnd, so it has to
         * consume exactly one struct and nothing beyond it.
         */
        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                // A field whose field.a is 0 ends the struct. Every other iteration either stores
                // a field or hands it to TProtocolUtil.skip, then calls readFieldEnd.
                if (field.type == 0) {
                    break;
                }
                // A switch with only a default has every id, whatever its value, skipped by its
                // type, which keeps the stream aligned for readStructEnd.
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            // The peer picks the args type from the message name, not from this struct name.
            TStruct struct = new TStruct("stop_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for stop. Its only field is ue (id 1); an instance with ue null is the success
     * reply, and the Client throws ue when it is set.
     */
    public static final class stop_result implements Serializable {

        public SimplePlayerException ue;

        /**
         * Builds a result that already carries an exception; Processor instead assigns result.ue
         * directly after the no-argument constructor.
         */
        public stop_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public stop_result() {
        }

        /**
         * Stores field 1 as a new SimplePlayerException filled by its own read, and skips every
         * other field by its type.
         */
        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // Field id 1 is accepted only with the type code in UE_FIELD_DESC (12).
                        // Any other code is handed to TProtocolUtil.skip, and ue stays null.
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("stop_result");

            oprot.writeStructBegin(struct);

            // Writing ue only when set makes the success reply an empty struct, which is what
            // Client.stop treats as success.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Used by write, and matched in read through the same id 1 and type 12; changing either
         * number on one side breaks exchange with peers that keep the old values.
         */
        private static final TField UE_FIELD_DESC =
                new TField(
                        "ue",
                        (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for play; read skips whatever fields arrive and write emits only the
     * stop marker.
     */
    @SuppressWarnings("unused")
    public static final class play_args implements Serializable {


        public play_args() {
        }

        /**
         * Used by Processor only; the Client builds one with the no-argument constructor and only
         * writes it.
         */
        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("play_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for play, with the same single optional ue field as stop_result.
     */
    public static final class play_result implements Serializable {

        public SimplePlayerException ue;

        public play_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public play_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // A field 1 of any other type is skipped, leaving ue null, so such a reply
                        // reads as success.
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("play_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Descriptor for field 1; its type has to match the check in read.
         */
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for pause, behaving like play_args under another struct name.
     */
    @SuppressWarnings("unused")
    public static final class pause_args implements Serializable {


        public pause_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("pause_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for pause; holds ue only when the implementation threw SimplePlayerException.
     */
    public static final class pause_result implements Serializable {

        public SimplePlayerException ue;

        public pause_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public pause_result() {
        }

        /**
         * Like the other void results, it replaces ue each time field 1 appears, so a duplicated
         * field leaves the last one read.
         */
        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("pause_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for isMimeTypeSupported: one optional string, mimeType, as field 1.
     */
    public static final class isMimeTypeSupported_args implements Serializable {

        /**
         * null means not sent; read also leaves it null when field 1 has a non-string type.
         */
        public String mimeType;

        public isMimeTypeSupported_args(
                String mimeType) {
            this.mimeType = mimeType;
        }

        public isMimeTypeSupported_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // 11 is the type in MIME_TYPE_FIELD_DESC; a field 1 of another type is
                        // skipped rather than misread.
                        if (field.type == 11) {
                            this.mimeType = iprot.readString();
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
            TStruct struct = new TStruct("isMimeTypeSupported_args");

            oprot.writeStructBegin(struct);

            // A null mimeType is left out instead of written, so the struct may be empty.
            if (this.mimeType != null) {
                oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
                oprot.writeString(this.mimeType);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Name, type and id used by write; read checks the same id and type by literal values, so
         * both places change together.
         */
        private static final TField MIME_TYPE_FIELD_DESC =
                new TField("mimeType", (byte) 11, (short) 1);

    }

    /**
     * Reply body for isMimeTypeSupported: field 0 carries the boolean answer and field 1 a
     * SimplePlayerException. Because a boolean has no null, a set flag records whether the answer
     * is present.
     */
    public static final class isMimeTypeSupported_result implements Serializable {

        /**
         * Meaningful only when the flag at __SUCCESS_ISSET_ID is true; otherwise it holds the
         * default false.
         */
        public boolean success;

        public SimplePlayerException ue;
        /**
         * Index of the answer's flag in __isset_vector.
         */
        private static final int __SUCCESS_ISSET_ID = 0;
        /**
         * Private, yet Client and Processor read and set it directly, which Java permits because
         * all these classes are nested in SimplePlayer.
         */
        private boolean[] __isset_vector = new boolean[1];

        /**
         * Marks the answer as set even when ue is also given, so write then sends only the answer
         * and drops ue.
         */
        public isMimeTypeSupported_result(
                boolean success,
                SimplePlayerException ue) {
            this.success = success;
            __isset_vector[__SUCCESS_ISSET_ID] = true;
            this.ue = ue;
        }

        public isMimeTypeSupported_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    // Id 0 carries the answer; only a boolean typed field is accepted, and only
                    // then is the flag raised.
                    case 0:
                        if (field.type == 2) {
                            this.success = iprot.readBool();
                            __isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("isMimeTypeSupported_result");

            oprot.writeStructBegin(struct);

            // At most one field is written: the answer when flagged, otherwise ue when non-null,
            // otherwise neither, which the Client reports as code 5.
            if (__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Id 0 with type 2, the same values read checks before accepting the answer.
         */
        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 2, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for getStatus.
     */
    @SuppressWarnings("unused")
    public static final class getStatus_args implements Serializable {


        public getStatus_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getStatus_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getStatus: an object answer in field 0 and ue in field 1, both tested for
     * presence by null.
     */
    public static final class getStatus_result implements Serializable {

        /**
         * Null means no answer; a non-null value is a SimplePlayerStatus built and filled by read
         * or returned by the implementation.
         */
        public SimplePlayerStatus success;

        public SimplePlayerException ue;

        /**
         * Takes both values as given; if both are non-null, write sends only success.
         */
        public getStatus_result(
                SimplePlayerStatus success,
                SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        public getStatus_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // A new SimplePlayerStatus is created for each field 0 of struct type, and
                        // its own read consumes the nested struct; a repeated field replaces the
                        // earlier object.
                        if (field.type == 12) {
                            this.success = new SimplePlayerStatus();
                            this.success.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("getStatus_result");

            oprot.writeStructBegin(struct);

            // success has priority over ue, so a result holding both still reports success to the
            // Client.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Both descriptors use type 12, so both fields travel as nested structs.
         */
        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 12, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Reply body for getDuration: a 64-bit answer in field 0 with a set flag, and ue in field 1.
     */
    public static final class getDuration_result implements Serializable {

        /**
         * Holds 0 until an answer is set; 0 alone does not mean absent, the flag does.
         */
        public long success;

        public SimplePlayerException ue;
        private static final int __SUCCESS_ISSET_ID = 0;
        /**
         * One entry, for the answer; its index is __SUCCESS_ISSET_ID.
         */
        private boolean[] __isset_vector = new boolean[1];

        public getDuration_result(
                long success,
                SimplePlayerException ue) {
            this.success = success;
            __isset_vector[__SUCCESS_ISSET_ID] = true;
            this.ue = ue;
        }

        public getDuration_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // Type 10 is the one in SUCCESS_FIELD_DESC and written by writeI64; any
                        // other type for field 0 is skipped and the flag stays false.
                        if (field.type == 10) {
                            this.success = iprot.readI64();
                            __isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("getDuration_result");

            oprot.writeStructBegin(struct);

            // Example: when Processor stores 125000 and raises the flag, this writes field 0 with
            // 125000 and leaves ue out even if it were set.
            if (__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 10, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for getDuration.
     */
    @SuppressWarnings("unused")
    public static final class getDuration_args implements Serializable {


        public getDuration_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getDuration_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getPosition with the same layout as getDuration_result: flagged 64-bit answer
     * in field 0, ue in field 1.
     */
    public static final class getPosition_result implements Serializable {

        public long success;

        public SimplePlayerException ue;
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        /**
         * Raises the flag unconditionally, so a result built with this constructor always writes
         * field 0.
         */
        public getPosition_result(
                long success,
                SimplePlayerException ue) {
            this.success = success;
            __isset_vector[__SUCCESS_ISSET_ID] = true;
            this.ue = ue;
        }

        public getPosition_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 10) {
                            this.success = iprot.readI64();
                            __isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("getPosition_result");

            oprot.writeStructBegin(struct);

            // Example: a position of 0 with the flag raised writes field 0 with 0, and the Client
            // returns 0 rather than failing.
            if (__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 10, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for getPosition.
     */
    @SuppressWarnings("unused")
    public static final class getPosition_args implements Serializable {


        public getPosition_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getPosition_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for isMute, laid out like isMimeTypeSupported_result: flagged boolean in field 0,
     * ue in field 1.
     */
    public static final class isMute_result implements Serializable {

        public boolean success;

        public SimplePlayerException ue;
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public isMute_result(
                boolean success,
                SimplePlayerException ue) {
            this.success = success;
            __isset_vector[__SUCCESS_ISSET_ID] = true;
            this.ue = ue;
        }

        public isMute_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // Type 2 matches SUCCESS_FIELD_DESC; readBool fills the answer and the
                        // flag marks it present.
                        if (field.type == 2) {
                            this.success = iprot.readBool();
                            __isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("isMute_result");

            oprot.writeStructBegin(struct);

            if (__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 2, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for isMute.
     */
    @SuppressWarnings("unused")
    public static final class isMute_args implements Serializable {


        public isMute_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("isMute_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for setMute with only the optional ue field.
     */
    public static final class setMute_result implements Serializable {

        public SimplePlayerException ue;

        public setMute_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public setMute_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("setMute_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for setMute: one boolean, mute, as field 1, with a flag recording whether it was
     * given or read.
     */
    public static final class setMute_args implements Serializable {

        /**
         * Defaults to false; read overwrites it only for a field 1 of boolean type.
         */
        public boolean mute;
        private static final int __MUTE_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public setMute_args(
                boolean mute) {
            this.mute = mute;
            __isset_vector[__MUTE_ISSET_ID] = true;
        }

        public setMute_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // Another type for field 1 is skipped, leaving mute at its prior value and
                        // the flag as it was.
                        if (field.type == 2) {
                            this.mute = iprot.readBool();
                            __isset_vector[__MUTE_ISSET_ID] = true;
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
            TStruct struct = new TStruct("setMute_args");

            oprot.writeStructBegin(struct);


            // mute is written whatever the flag says, so every request carries field 1; an
            // instance from the no-argument constructor sends false.
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField MUTE_FIELD_DESC =
                new TField("mute", (byte) 2, (short) 1);

    }

    /**
     * Reply body for getVolume: flagged double answer in field 0, ue in field 1.
     */
    public static final class getVolume_result implements Serializable {

        public double success;

        public SimplePlayerException ue;
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public getVolume_result(
                double success,
                SimplePlayerException ue) {
            this.success = success;
            __isset_vector[__SUCCESS_ISSET_ID] = true;
            this.ue = ue;
        }

        public getVolume_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // Type 4 is the one in SUCCESS_FIELD_DESC and written by writeDouble; a
                        // mismatched type leaves the flag false.
                        if (field.type == 4) {
                            this.success = iprot.readDouble();
                            __isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("getVolume_result");

            oprot.writeStructBegin(struct);

            if (__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeDouble(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 4, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Empty argument struct for getVolume.
     */
    @SuppressWarnings("unused")
    public static final class getVolume_args implements Serializable {


        public getVolume_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getVolume_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for setVolume with only the optional ue field.
     */
    public static final class setVolume_result implements Serializable {

        public SimplePlayerException ue;

        public setVolume_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public setVolume_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("setVolume_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for setVolume: one double, volume, as field 1.
     */
    public static final class setVolume_args implements Serializable {

        public double volume;
        private static final int __VOLUME_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public setVolume_args(
                double volume) {
            this.volume = volume;
            __isset_vector[__VOLUME_ISSET_ID] = true;
        }

        public setVolume_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // Accepts field 1 only with the double type; the flag is raised together
                        // with the value.
                        if (field.type == 4) {
                            this.volume = iprot.readDouble();
                            __isset_vector[__VOLUME_ISSET_ID] = true;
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
            TStruct struct = new TStruct("setVolume_args");

            oprot.writeStructBegin(struct);


            // volume is always written, so a request built with the no-argument constructor sends
            // 0.0.
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField VOLUME_FIELD_DESC =
                new TField("volume", (byte) 4, (short) 1);

    }

    /**
     * Reply body for setPlayerStyle with only the optional ue field.
     */
    public static final class setPlayerStyle_result implements Serializable {

        public SimplePlayerException ue;

        public setPlayerStyle_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public setPlayerStyle_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("setPlayerStyle_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for setPlayerStyle: one optional string, styleJson, as field 1.
     */
    public static final class setPlayerStyle_args implements Serializable {

        public String styleJson;

        public setPlayerStyle_args(
                String styleJson) {
            this.styleJson = styleJson;
        }

        public setPlayerStyle_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // The string is read as is; it is not parsed, so malformed JSON passes
                        // through to the implementation.
                        if (field.type == 11) {
                            this.styleJson = iprot.readString();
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
            TStruct struct = new TStruct("setPlayerStyle_args");

            oprot.writeStructBegin(struct);

            // A null styleJson is omitted, and the peer then reads null.
            if (this.styleJson != null) {
                oprot.writeFieldBegin(STYLE_JSON_FIELD_DESC);
                oprot.writeString(this.styleJson);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField STYLE_JSON_FIELD_DESC =
                new TField("styleJson", (byte) 11, (short) 1);

    }

    /**
     * Reply body for setMediaSource with only the optional ue field.
     */
    public static final class setMediaSource_result implements Serializable {

        public SimplePlayerException ue;

        public setMediaSource_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public setMediaSource_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("setMediaSource_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for setMediaSource, ids 1 to 5 in parameter order: source, metadataJson, autoPlay,
     * playInBg and info. The strings are optional, the two booleans are always written, and
     * __isset_vector records only the booleans.
     */
    public static final class setMediaSource_args implements Serializable {

        public String source;
        public String metadataJson;
        public boolean autoPlay;
        /**
         * Slot 0 of __isset_vector belongs to autoPlay.
         */
        private static final int __AUTOPLAY_ISSET_ID = 0;
        public boolean playInBg;
        /**
         * Slot 1 belongs to playInBg.
         */
        private static final int __PLAYINBG_ISSET_ID = 1;
        /**
         * Two slots, one per boolean; the strings need none because null marks them absent.
         */
        private boolean[] __isset_vector = new boolean[2];

        /**
         * Stores all five values and raises both boolean flags; info is assigned to the field
         * declared after write.
         */
        public setMediaSource_args(

                String source,
                String metadataJson,
                boolean autoPlay,
                boolean playInBg,
                String info) {
            this.source = source;
            this.metadataJson = metadataJson;
            this.autoPlay = autoPlay;
            __isset_vector[__AUTOPLAY_ISSET_ID] = true;
            this.playInBg = playInBg;
            __isset_vector[__PLAYINBG_ISSET_ID] = true;
            this.info = info;
        }

        public setMediaSource_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    // Each case accepts one id with one expected type: 11 for the three strings, 2
                    // for the two booleans, matching the descriptors at the end of the class.
                    // Example: an autoPlay sent as id 3 with a string type is skipped and autoPlay
                    // stays false.
                    case 1:
                        if (field.type == 11) {
                            this.source = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == 11) {
                            this.metadataJson = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == 2) {
                            this.autoPlay = iprot.readBool();
                            __isset_vector[__AUTOPLAY_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 4:
                        if (field.type == 2) {
                            this.playInBg = iprot.readBool();
                            __isset_vector[__PLAYINBG_ISSET_ID] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 5:
                        if (field.type == 11) {
                            this.info = iprot.readString();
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
            TStruct struct = new TStruct("setMediaSource_args");

            oprot.writeStructBegin(struct);

            // Strings are written in id order and only when non-null; a null source yields a
            // request without field 1.
            if (this.source != null) {
                oprot.writeFieldBegin(SOURCE_FIELD_DESC);
                oprot.writeString(this.source);
                oprot.writeFieldEnd();
            }
            if (this.metadataJson != null) {
                oprot.writeFieldBegin(METADATA_JSON_FIELD_DESC);
                oprot.writeString(this.metadataJson);
                oprot.writeFieldEnd();
            }

            // Booleans go out unconditionally, between the optional strings, so the body stays
            // ordered 1 to 5.
            oprot.writeFieldBegin(AUTO_PLAY_FIELD_DESC);
            oprot.writeBool(this.autoPlay);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(PLAY_IN_BG_FIELD_DESC);
            oprot.writeBool(this.playInBg);
            oprot.writeFieldEnd();
            if (this.info != null) {
                oprot.writeFieldBegin(INFO_FIELD_DESC);
                oprot.writeString(this.info);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Carries id 5; declared after write, which has no effect on its use.
         */
        public String info;
        /**
         * Descriptors giving each field its name, wire type and id; read tests the same ids and
         * types by literal values, so both have to change together.
         */
        private static final TField SOURCE_FIELD_DESC =
                new TField("source", (byte) 11, (short) 1);
        private static final TField METADATA_JSON_FIELD_DESC =
                new TField("metadataJson", (byte) 11, (short) 2);
        private static final TField AUTO_PLAY_FIELD_DESC =
                new TField("autoPlay", (byte) 2, (short) 3);
        private static final TField PLAY_IN_BG_FIELD_DESC =
                new TField("playInBg", (byte) 2, (short) 4);
        private static final TField INFO_FIELD_DESC =
                new TField("info", (byte) 11, (short) 5);

    }

    /**
     * Reply body for seek with only the optional ue field.
     */
    public static final class seek_result implements Serializable {

        public SimplePlayerException ue;

        public seek_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public seek_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("seek_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for seek: seekMode as a 32-bit int in field 1 and positionMilliseconds as a 64-bit
     * int in field 2.
     */
    public static final class seek_args implements Serializable {

        /**
         * Null when not given or when field 1 was absent; otherwise whatever findByValue returned
         * for the received int.
         */
        public SimplePlayerSeekMode seekMode;
        /**
         * Milliseconds as given by the caller; neither side checks sign or range.
         */
        public long positionMilliseconds;
        private static final int __POSITIONMILLISECONDS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public seek_args(
                SimplePlayerSeekMode seekMode,
                long positionMilliseconds) {
            this.seekMode = seekMode;
            this.positionMilliseconds = positionMilliseconds;
            __isset_vector[__POSITIONMILLISECONDS_ISSET_ID] = true;
        }

        public seek_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 8) {
                            // The mode travels as the int from getValue and is mapped back here
                            // through findByValue.
                            this.seekMode = SimplePlayerSeekMode.findByValue(iprot.readI32());
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        // A flag is kept because 0 is a valid position; read raises it only for a
                        // 64-bit typed field 2.
                        if (field.type == 10) {
                            this.positionMilliseconds = iprot.readI64();
                            __isset_vector[__POSITIONMILLISECONDS_ISSET_ID] = true;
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
            TStruct struct = new TStruct("seek_args");

            oprot.writeStructBegin(struct);

            // A null seekMode omits field 1; the position is still written after it.
            if (this.seekMode != null) {
                oprot.writeFieldBegin(SEEK_MODE_FIELD_DESC);
                oprot.writeI32(this.seekMode.getValue());
                oprot.writeFieldEnd();
            }

            oprot.writeFieldBegin(POSITION_MILLISECONDS_FIELD_DESC);
            oprot.writeI64(this.positionMilliseconds);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SEEK_MODE_FIELD_DESC =
                new TField("seekMode", (byte) 8, (short) 1);
        private static final TField POSITION_MILLISECONDS_FIELD_DESC =
                new TField("positionMilliseconds", (byte) 10, (short) 2);

    }

    /**
     * Reply body for addStatusCallback with no fields at all; it only frames an acknowledgement.
     */
    public static final class addStatusCallback_result implements Serializable {


        public addStatusCallback_result() {
        }

        /**
         * Skips every field it finds, so a peer that adds fields to this reply is tolerated.
         */
        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        /**
         * Writes an empty struct, just the stop marker.
         */
        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("addStatusCallback_result");

            oprot.writeStructBegin(struct);



            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Arguments for addStatusCallback: the callback descriptor as nested struct field 1.
     */
    public static final class addStatusCallback_args implements Serializable {

        /**
         * A DeviceCallback read from or written to the stream by its own methods; null means not
         * sent.
         */
        public DeviceCallback cb;

        public addStatusCallback_args(
                DeviceCallback cb) {
            this.cb = cb;
        }

        public addStatusCallback_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            // A new DeviceCallback is built per field and filled by its read, so
                            // the implementation always gets a fresh instance and never the
                            // caller's object.
                            this.cb = new DeviceCallback();
                            cb.read(iprot);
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
            TStruct struct = new TStruct("addStatusCallback_args");

            oprot.writeStructBegin(struct);

            // A null cb is left out, giving an empty args struct.
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        /**
         * Type 12 makes cb a nested struct; the peer's read accepts field 1 only with that type.
         */
        private static final TField CB_FIELD_DESC =
                new TField("cb", (byte) 12, (short) 1);

    }

    /**
     * Reply body for removeStatusCallback, empty like addStatusCallback_result.
     */
    public static final class removeStatusCallback_result implements Serializable {


        public removeStatusCallback_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("removeStatusCallback_result");

            oprot.writeStructBegin(struct);



            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Arguments for removeStatusCallback, laid out like addStatusCallback_args.
     */
    public static final class removeStatusCallback_args implements Serializable {

        public DeviceCallback cb;

        public removeStatusCallback_args(
                DeviceCallback cb) {
            this.cb = cb;
        }

        public removeStatusCallback_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            // As with add, the descriptor is rebuilt from the stream, so the
                            // implementation can match it against registered ones only by its
                            // contents.
                            this.cb = new DeviceCallback();
                            cb.read(iprot);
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
            TStruct struct = new TStruct("removeStatusCallback_args");

            oprot.writeStructBegin(struct);

            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField CB_FIELD_DESC =
                new TField("cb", (byte) 12, (short) 1);

    }

    /**
     * Reply body for setPositionUpdateInterval with only the optional ue field.
     */
    public static final class setPositionUpdateInterval_result implements Serializable {

        public SimplePlayerException ue;

        public setPositionUpdateInterval_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public setPositionUpdateInterval_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("setPositionUpdateInterval_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for setPositionUpdateInterval: one 64-bit value, freqMs, as field 1.
     */
    public static final class setPositionUpdateInterval_args implements Serializable {

        public long freqMs;
        private static final int __FREQMS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public setPositionUpdateInterval_args(
                long freqMs) {
            this.freqMs = freqMs;
            __isset_vector[__FREQMS_ISSET_ID] = true;
        }

        public setPositionUpdateInterval_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // Accepted only with the 64-bit type; otherwise freqMs stays 0 and the
                        // flag false.
                        if (field.type == 10) {
                            this.freqMs = iprot.readI64();
                            __isset_vector[__FREQMS_ISSET_ID] = true;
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
            TStruct struct = new TStruct("setPositionUpdateInterval_args");

            oprot.writeStructBegin(struct);


            // freqMs is always written, so every request carries field 1.
            oprot.writeFieldBegin(FREQ_MS_FIELD_DESC);
            oprot.writeI64(this.freqMs);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField FREQ_MS_FIELD_DESC =
                new TField("freqMs", (byte) 10, (short) 1);

    }

    /**
     * Reply body for sendCommand with only the optional ue field.
     */
    public static final class sendCommand_result implements Serializable {

        public SimplePlayerException ue;

        public sendCommand_result(
                SimplePlayerException ue) {
            this.ue = ue;
        }

        public sendCommand_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("sendCommand_result");

            oprot.writeStructBegin(struct);

            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }

    /**
     * Arguments for sendCommand: one optional string, command, as field 1.
     */
    public static final class sendCommand_args implements Serializable {

        public String command;

        public sendCommand_args(
                String command) {
            this.command = command;
        }

        public sendCommand_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // Read as a string only when typed as one; a differently typed field 1 is
                        // skipped and command stays null.
                        if (field.type == 11) {
                            this.command = iprot.readString();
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
            TStruct struct = new TStruct("sendCommand_args");

            oprot.writeStructBegin(struct);

            if (this.command != null) {
                oprot.writeFieldBegin(COMMAND_FIELD_DESC);
                oprot.writeString(this.command);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField COMMAND_FIELD_DESC =
                new TField("command", (byte) 11, (short) 1);

    }

    /**
     * Empty argument struct for getMediaInfo.
     */
    @SuppressWarnings("unused")
    public static final class getMediaInfo_args implements Serializable {


        public getMediaInfo_args() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();


        }

        public void write(TProtocol oprot) throws TException {
            TStruct struct = new TStruct("getMediaInfo_args");

            oprot.writeStructBegin(struct);


            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply body for getMediaInfo: a SimplePlayerMediaInfo in field 0 and ue in field 1, both
     * tested by null.
     */
    public static final class getMediaInfo_result implements Serializable {

        public SimplePlayerMediaInfo success;

        public SimplePlayerException ue;

        public getMediaInfo_result(
                SimplePlayerMediaInfo success,
                SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        public getMediaInfo_result() {
        }

        public void read(TProtocol iprot) throws TException {
            org.apache.thrift.protocol.TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            // Creates the info object before reading it, so even an empty nested
                            // struct yields a non-null answer.
                            this.success = new SimplePlayerMediaInfo();
                            this.success.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.ue = new SimplePlayerException();
                            ue.read(iprot);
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
            TStruct struct = new TStruct("getMediaInfo_result");

            oprot.writeStructBegin(struct);

            // success is written in preference to ue, matching the order in which the Client
            // checks them.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        private static final TField SUCCESS_FIELD_DESC =
                new TField("success", (byte) 12, (short) 0);
        private static final TField UE_FIELD_DESC =
                new TField("ue", (byte) 12, (short) 1);

    }


}
