/*
 * Reads an incoming HTTP request header from a Thrift transport as one string, and writes plain
 * strings back to it. readString first calls readHeaderStart for the request line (method, URI and
 * protocol version), then readStringBody for the header lines up to and including the blank line
 * that precedes the body. writeString sends a string's UTF-8 bytes with no framing. The structural
 * write calls emit nothing, while the structural reads return null or an empty struct and the
 * other primitive reads and writes throw NOT_IMPLEMENTED.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;

import java.io.UnsupportedEncodingException;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

/**
 * TWhisperLinkHTTPRequestHeaderProtocol   This contains helper methods for
 *                                          reading the incoming HTTP request
 *                                          data.
 */
public class TWhisperLinkHTTPRequestHeaderProtocol extends TProtocol {

    /**
     * Limits the bytes read after the first character up to the second space, so it covers the
     * rest of the method, both spaces and the URI; for "GET /a HTTP/1.1" that is "ET /a " with 6
     * bytes.
     */
    protected static final int MAX_URI_SIZE = 264;
    /**
     * Used twice: as the character limit on strings written and as the byte limit on header lines
     * read after the request line.
     */
    protected static final int MAX_STRING_LENGTH = 8192;
    /**
     * Only an initial capacity for buffers; readHeaderStart starts with 200 / 7 = 28 characters.
     */
    protected static final int NORMAL_HEADER_SIZE = 200;

    /**
     * Each value is compared with one raw byte read from the transport, which works because each
     * is a single byte in UTF-8.
     */
    protected static final int SPACE_UTF8 = 0x20;
    protected static final int UPPER_G_UTF8 = 0x47;
    protected static final int UPPER_P_UTF8 = 0x50;
    protected static final int SLASH_N_UTF8 = 0x0a;
    protected static final int SLASH_R_UTF8 = 0x0d;

    /////////////
    // States
    /////////////
    protected static final int NORMAL_STATE = 0;
    /**
     * These states count how much of the CR LF CR LF sequence that ends the header has been
     * matched so far.
     */
    protected static final int FIRST_R_STATE = 1;
    protected static final int FIRST_N_STATE = 2;
    protected static final int SECOND_R_STATE = 3;

    /**
     * Factory
     */
    public static class Factory implements TProtocolFactory {
        public Factory() {}

        public TProtocol getProtocol(TTransport trans) {
            // Each transport gets its own protocol instance; the protocol keeps no state beyond
            // the transport.
            return new TWhisperLinkHTTPRequestHeaderProtocol(trans);
        }
    }

    public TWhisperLinkHTTPRequestHeaderProtocol(TTransport trans) {
        super(trans);
    }

    /**
     * The structural writes put nothing on the transport, so any bytes written come only from
     * writeString.
     */
    @Override
    public void writeMessageBegin(TMessage message) {}

    @Override
    public void writeMessageEnd() {}

    @Override
    public void writeStructBegin(TStruct struct) {}

    @Override
    public void writeStructEnd() {}

    @Override
    public void writeFieldBegin(TField field) {}

    @Override
    public void writeFieldEnd() {}

    @Override
    public void writeFieldStop() {}

    @Override
    public void writeMapBegin(TMap map) {}

    @Override
    public void writeMapEnd() {}

    @Override
    public void writeListBegin(TList list) {}

    @Override
    public void writeListEnd() {}

    @Override
    public void writeSetBegin(TSet set) {}

    @Override
    public void writeSetEnd() {}

    @Override
    public void writeBool(boolean b) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write boolean to headers");
    }

    @Override
    public void writeByte(byte b) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write byte to headers");
    }

    @Override
    public void writeI16(short i16) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write i16 to headers");
    }

    @Override
    public void writeI32(int i32) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write i32 to headers");
    }

    @Override
    public void writeI64(long i64) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write i64 to headers");
    }

    @Override
    public void writeDouble(double dub) throws TProtocolException {
        // Converting to long bits and calling writeI64 still ends in the NOT_IMPLEMENTED
        // exception, so doubles are rejected like the other numbers.
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        try {
        // The check counts Java characters before encoding, so the byte count sent can be larger:
        // 8192 characters that each take two UTF-8 bytes pass and write 16384 bytes.
        if (str.length() > MAX_STRING_LENGTH) {
            throw new TException("String write contains more" +
                    " than max chars. Size:" + str.length() + ". Max:" + MAX_STRING_LENGTH);
        }
        byte[] dat = str.getBytes("UTF-8");

        // No length prefix or line ending is added; the caller must supply any CR LF the peer
        // expects.
        trans_.write(dat, 0, dat.length);
        } catch (UnsupportedEncodingException uex) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    @Override
    public void writeBinary(java.nio.ByteBuffer bin) throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot write binary data to headers");
    }

    /**
     * Reading methods.
     */
    @Override
    public TMessage readMessageBegin() {
        // Returns no message, so a caller must not rely on message name, type or sequence id from
        // this protocol.
        return null;
    }

    @Override
    public void readMessageEnd() {}

    @Override
    public TStruct readStructBegin() {
        return new TStruct();
    }

    @Override
    public void readStructEnd() {}

    @Override
    public TField readFieldBegin() {
        return null;
    }

    @Override
    public void readFieldEnd() {}

    @Override
    public TMap readMapBegin() {
        return null;
    }

    @Override
    public void readMapEnd() {}

    @Override
    public TList readListBegin() {
        return null;
    }

    @Override
    public void readListEnd() {}

    @Override
    public TSet readSetBegin() {
        return null;
    }

    @Override
    public void readSetEnd() {}

    @Override
    public boolean readBool() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot read boolean from headers");
    }

    @Override
    public byte readByte() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot read byte from headers");
    }

    @Override
    public short readI16() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot read i16 from headers");
    }

    @Override
    public int readI32() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot read i32 from headers");
    }

    @Override
    public long readI64() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot read i64 from headers");
    }

    @Override
    public double readDouble() throws TProtocolException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        StringBuffer result = new StringBuffer(NORMAL_HEADER_SIZE);
        // The request line comes first and the header block follows with no separator added by
        // this method, since the header block itself begins with the CR LF that ends the request
        // line.
        result.append(readHeaderStart());
        // For "GET / HTTP/1.1\r\nHost: a\r\n\r\n" the result is that whole text, trailing blank
        // line included; no body byte is consumed.
        result.append(readStringBody());

        return result.toString();
    }

    @Override
    public java.nio.ByteBuffer readBinary() throws TProtocolException {
        throw new TProtocolException(TProtocolException.NOT_IMPLEMENTED, "Cannot read binary data from headers");
    }

    //////////////////////////////////
    // Helper methods separated out
    //////////////////////////////////
    /**
     * When a message enters, the first line of data contains the part
     * up to and including the uri.
     * @throws TException
     */
    private StringBuffer readHeaderStart() throws TException {
        int spaceCount = 0;
        StringBuffer retval = null;
        int bytesRead = 0;

        try {
            // The request line buffer starts with room for 28 characters and grows as needed.
            retval = new StringBuffer(NORMAL_HEADER_SIZE / 7);

            byte[] buf = new byte[1];
            //First char must be P or G
            trans_.readAll(buf, 0, 1);
            // Only the first byte is checked, so any method starting with P or G gets past this
            // point; the rejected byte is kept in the exception for the caller.
            if (buf[0] != UPPER_P_UTF8 && buf[0] != UPPER_G_UTF8) {
                throw new TWPProtocolException(buf[0], TProtocolException.INVALID_DATA, "HTTP request must start with POST or GET");
            }
            retval.append(new String(buf, "UTF-8"));

            //Read until space x2... this is the uri.
            do {
                trans_.readAll(buf, 0, 1);

                // The first space ends the method and the second ends the URI, which stops the
                // loop.
                if (buf[0] == SPACE_UTF8) {
                    spaceCount++;
                }

                retval.append(new String(buf, "UTF-8"));
                bytesRead++;
                // The count is checked after the byte is appended, so the 265th byte after the
                // first character raises error 414, the HTTP status for a URI that is too long.
                if (bytesRead > MAX_URI_SIZE) {
                    throw new WPTException(414,
                            "URI too long when reading HTTP header");
                }
            } while (spaceCount != 2);

            /**
             * The 8 bytes of the protocol version follow the uri.
             */
            byte[] dat = new byte[8];
            // Exactly eight bytes are taken as the version, such as "HTTP/1.1"; the CR LF after it
            // is left for readStringBody.
            trans_.readAll(dat, 0, 8);

            retval.append(new String(dat, "UTF-8"));

        } catch (UnsupportedEncodingException uex) {
            throw new TException("JVM does not support UTF-8");
        }

        return retval;
    }

    /**
     * Body is broken up by carriage returns and line feeds.
     * CR-LF-CR-LF means body will start next.
     */
    protected StringBuffer readStringBody() throws TException {
        try {
            byte[] buf = new byte[1];
            StringBuffer data = new StringBuffer(NORMAL_HEADER_SIZE);

            int state = NORMAL_STATE;
            // At most 8192 bytes are read; if the terminating sequence has not appeared by then,
            // the loop ends and the exception below is thrown.
            for (int count = 0; count < MAX_STRING_LENGTH; count++) {
                //Read the next char
                trans_.readAll(buf, 0, 1);
                data = data.append(new String(buf, "UTF-8"));

                switch (state) {
                    case NORMAL_STATE:
                        // Any CR in normal text starts a possible match of the terminator.
                        if (buf[0] == SLASH_R_UTF8) {
                            state = FIRST_R_STATE;
                        }
                        break;
                    case FIRST_R_STATE:
                        // A CR followed by LF is one line ending; anything else drops back to
                        // normal text.
                        if (buf[0] == SLASH_N_UTF8) {
                            state = FIRST_N_STATE;
                        } else {
                            state = NORMAL_STATE;
                        }
                        break;
                    case FIRST_N_STATE:
                        // A CR right after a line ending may begin the blank line that ends the
                        // header.
                        if (buf[0] == SLASH_R_UTF8) {
                            state = SECOND_R_STATE;
                        } else {
                            state = NORMAL_STATE;
                        }
                        break;
                    case SECOND_R_STATE:
                        // The final LF completes CR LF CR LF; it is returned in the data and the
                        // next transport byte is the first byte of the body.
                        if (buf[0] == SLASH_N_UTF8) {
                            //This means the body follows.
                            return data;
                        }
                        // Any other byte after CR LF CR restarts matching from normal text.
                        state = NORMAL_STATE;
                        break;
                    default:
                        throw new TException("Unknown state reading header");
                }
            }

            //The header is longer than allowed.
            throw new TProtocolException(TProtocolException.INVALID_DATA, "Header data too long.");
        } catch (UnsupportedEncodingException uex) {
            throw new TException("JVM does not support UTF-8");
        }
    }
}
