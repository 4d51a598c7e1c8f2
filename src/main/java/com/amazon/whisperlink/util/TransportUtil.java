/*
 * Builds TLS client and server sockets wrapped as Thrift transports, maps transport IDs to
 * explorer IDs and back, and reads and writes big-endian bytes, ints, longs and length-prefixed
 * UTF-8 strings over a TTransport. createSSLContext turns a PasswordProvider's protocol, key
 * managers and trust managers into an SSLContext. Its server socket factory then feeds
 * createTCPSocketServer. The string codec writes a four-byte count followed by the encoded bytes,
 * and readString parses that same layout. Most read and write helpers take a caller-supplied
 * scratch array, so repeated calls can reuse one buffer instead of allocating.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.transport.WPSSLTransportParameters;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class TransportUtil {
    private static final String TAG = "TransportUtil";

    /**
     * Largest buffer readString allocates in one step; longer strings are read through a buffer of
     * this size, one piece at a time.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Protocol versions set on both client and server sockets built here, replacing whatever the
     * factory would enable by default.
     */
    private static final String[] ENABLED_SSL_PROTOCOLS =
            new String[] {
                "TLSv1", "TLSv1.1", "TLSv1.2"
            };

    /**
     * Creates an SSLContext for the protocol named in the provider's SSL parameters and
     * initializes it with the provider's key and trust managers. The null third argument leaves
     * the choice of SecureRandom to the JSSE default. Any failure, including an unknown protocol
     * name, comes back wrapped in a TTransportException.
     */
    public static SSLContext createSSLContext(PasswordProvider passwordProvider)
            throws TTransportException {
        WPSSLTransportParameters params = passwordProvider.getSSLParams();
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance(params.protocol);
            TrustManager[] trustManagers = passwordProvider.getTrustManagers();

            sslContext.init(
                    // Key store
                    passwordProvider.getKeyManagers(),
                    // Trusted certificates
                    trustManagers,
                    null);
        } catch (Exception e) {
            throw new TTransportException("Error creating the transport", e);
        }

        return sslContext;
    }

    public static TSocket createTCPSocketClient(
            SSLSocketFactory factory, String host, int port, int sndTimeout, int receiveTimeout)
            throws TTransportException {
        try {
            // createSocket(host, port) connects immediately, so an unreachable host fails here and
            // is logged with host and port in the catch below.
            SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
            socket.setEnabledProtocols(ENABLED_SSL_PROTOCOLS);
            // The receive timeout becomes the socket read timeout, so a blocked read fails after
            // that many milliseconds instead of waiting forever.
            socket.setSoTimeout(receiveTimeout);

            return new TSocket(socket);
        } catch (Exception e) {
            Log.error(TAG, "Could not connect to " + host + " on port " + port, e);
            throw new TTransportException(e);
        }
    }

    /**
     * Binds a TLS server socket on port and address with a backlog of 100, then sets protocols,
     * accept timeout, whether clients must present certificates, and cipher suites from params.
     * The suites actually enabled are written back into params, so callers can see what the socket
     * really uses.
     */
    private static TServerSocket createTCPSocketServer(
            SSLServerSocketFactory factory,
            int port,
            int timeout,
            boolean clientAuth,
            InetAddress address,
            WPSSLTransportParameters params)
            throws TTransportException {
        try {
            SSLServerSocket serverSocket =
                    (SSLServerSocket) factory.createServerSocket(port, 100, address);
            serverSocket.setEnabledProtocols(ENABLED_SSL_PROTOCOLS);
            // On a server socket this bounds how long accept blocks; the same value is passed on
            // to TServerSocket.
            serverSocket.setSoTimeout(timeout);
            serverSocket.setNeedClientAuth(clientAuth);

            String[] cipherSuites = params.cipherSuites;
            if (params != null && cipherSuites != null) {
                serverSocket.setEnabledCipherSuites(cipherSuites);
            } else {
                Log.warning(
                        TAG,
                        "Attempting to call createServer (secure) without loading cipher suites");
            }
            params.setCipherSuites(serverSocket.getEnabledCipherSuites());

            return new TServerSocket(serverSocket, timeout);
        } catch (Exception e) {
            throw new TTransportException("Could not bind to port " + port, e);
        }
    }

    /**
     * Maps a transport ID to the explorer ID used for it, for example "inet" gives "mdns", "cloud"
     * gives "tcomm" and "wfd" gives "cds". Empty input and unknown IDs both return null.
     */
    public static String getExplorerIdByTransportId(String transportId) {
        if (StringUtil.isEmpty(transportId)) {
            return null;
        } else if ("inet".equals(transportId)) {
            return "mdns";
        } else if ("cloud".equals(transportId)) {
            return "tcomm";
        } else if ("wfd".equals(transportId)) {
            return "cds";
        } else if ("bt".equals(transportId)) {
            return "bt";
        } else if ("dial".equals(transportId)) {
            return "dial";
        }
        return null;
    }

    /**
     * Converts each ID in order. An unknown ID adds a null entry rather than being dropped, so the
     * result keeps the input's size and positions. A null or empty list returns an immutable empty
     * list.
     */
    public static List<String> getExplorerIdsByTransportIds(List<String> transportIds) {
        if (transportIds == null || transportIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> explorerIds = new ArrayList<String>(transportIds.size());
        for (String transportId : transportIds) {
            explorerIds.add(getExplorerIdByTransportId(transportId));
        }
        return explorerIds;
    }

    @Deprecated
    public static TServerSocket getTCPServerSocket(int port) throws TTransportException {
        return new TServerSocket(port);
    }

    /**
     * Plain, non-TLS server socket whose accept calls time out after the given milliseconds.
     */
    public static TServerSocket getTCPServerSocket(int port, int timeout) throws TTransportException {
        return new TServerSocket(port, timeout);
    }

    /**
     * Builds a TLS server socket from the provider's SSL parameters. The signature declares no
     * checked exceptions, so a TTransportException is rethrown unchanged through sneakyThrow and
     * reaches callers without a throws clause.
     */
    public static TServerSocket getTCPServerSocket(
            int port, int timeout, InetAddress address, PasswordProvider passwordProvider) {
        try {
            WPSSLTransportParameters params = passwordProvider.getSSLParams();
            // && binds tighter than ||, so this rejects params that are null and params with
            // neither a key store nor a trust store set.
            if (params == null || !params.isKeyStoreSet && !params.isTrustStoreSet) {
                throw new TTransportException(
                        "Either one of the KeyStore or TrustStore must be set"
                                + " for SSLTransportParameters");
            }

            return createTCPSocketServer(
                    createSSLContext(passwordProvider).getServerSocketFactory(),
                    port,
                    timeout,
                    params.clientAuth,
                    address,
                    params);
        } catch (TTransportException e) {
            throw TransportUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Not an exact inverse of getExplorerIdByTransportId: both "mdns" and "ssdp" give "inet", and
     * both "cds" and "wfd" give "wfd".
     */
    public static String getTransportIdByExplorerId(String explorerId) {
        if (StringUtil.isEmpty(explorerId)) {
            return null;
        } else if ("mdns".equals(explorerId)) {
            return "inet";
        } else if ("ssdp".equals(explorerId)) {
            return "inet";
        } else if ("tcomm".equals(explorerId)) {
            return "cloud";
        } else if ("cds".equals(explorerId)) {
            return "wfd";
        } else if ("bt".equals(explorerId)) {
            return "bt";
        } else if ("wfd".equals(explorerId)) {
            return "wfd";
        } else if ("dial".equals(explorerId)) {
            return "dial";
        }
        return null;
    }

    /**
     * Reads one byte into bytes[0] and returns it; bytes needs length at least one.
     */
    public static byte readByte(TTransport passedInTran, byte[] bytes) throws TTransportException {
        return toByte(passedInTran, bytes);
    }

    public static int readInt(TTransport passedInTran) throws TTransportException {
        byte[] bytes = new byte[4];
        return toInt(passedInTran, bytes);
    }

    public static String readString(TTransport passedInTran) throws TTransportException {
        return readString(passedInTran, null);
    }

    /**
     * Reads a four-byte big-endian length, then that many bytes, and decodes them as UTF-8.
     * intBytes is scratch space for the length, and a fresh four-byte array is used when it is
     * null.
     */
    public static String readString(final TTransport in, byte[] intBytes) throws TTransportException {
        if (intBytes == null) {
            intBytes = new byte[4];
        }

        int size = toInt(in, intBytes);
        // Because writeString writes a zero count for both null and "", either one reads back as
        // null.
        if (size == 0) {
            // if there are no chars in the string no need to create one
            // directly return
            return null;
        }
        // toInt gives a negative count whenever the top length byte has its high bit set; such a
        // count is rejected and reaches the caller as a TTransportException.
        if (size < 0) {
            throw TransportUtil.<RuntimeException>sneakyThrow(
                    new TTransportException("Invalid string length: " + size));
        }

        byte[] bytes;
        // Strings up to the chunk size are read in one readAll call into an array of exactly the
        // right size.
        if (size <= READ_CHUNK_SIZE) {
            bytes = new byte[size];
            in.readAll(bytes, 0, size);
        } else {
            // Grow the buffer only as data actually arrives
            ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
            byte[] chunk = new byte[READ_CHUNK_SIZE];
            int remaining = size;
            // Example: size 20000 reads 8192, then 8192, then 3616 bytes. readAll blocks until
            // each piece is complete or throws.
            while (remaining > 0) {
                int n = Math.min(remaining, READ_CHUNK_SIZE);
                in.readAll(chunk, 0, n);
                out.write(chunk, 0, n);
                remaining -= n;
            }
            bytes = out.toByteArray();
        }

        return WhisperLinkUtil.newUTF8String(bytes);
    }

    public static final byte toByte(TTransport in, byte[] bytes) throws TTransportException {
        in.read(bytes, 0, 1);
        return bytes[0];
    }

    public static final byte[] toByteArr(byte[] bytes, byte value) {
        bytes[0] = value;
        return bytes;
    }

    /**
     * Stores value big-endian in the first four slots, so 0x01020304 gives 01 02 03 04. bytes
     * needs length at least four and is returned for chaining.
     */
    public static final byte[] toByteArr(byte[] bytes, int value) {
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        return bytes;
    }

    /**
     * Same big-endian layout over eight slots; bytes needs length at least eight.
     */
    public static byte[] toByteArr(byte[] bytes, long v) {
        bytes[0] = (byte) (v >>> 56);
        bytes[1] = (byte) (v >>> 48);
        bytes[2] = (byte) (v >>> 40);
        bytes[3] = (byte) (v >>> 32);
        bytes[4] = (byte) (v >>> 24);
        bytes[5] = (byte) (v >>> 16);
        bytes[6] = (byte) (v >>> 8);
        bytes[7] = (byte) (v >>> 0);
        return bytes;
    }

    /**
     * Reads bytes.length bytes before decoding, so the array must be exactly four long for one int
     * to be consumed.
     */
    public static final int toInt(TTransport in, byte[] bytes) throws TTransportException {
        in.readAll(bytes, 0, bytes.length);

        return toInt(bytes);
    }

    public static final int toInt(byte[] bytes) {
        // Only bytes[0] keeps its sign and so sets the sign of the result; the other bytes are
        // masked to 0..255. Example: FF FF FF FE gives -2.
        return (bytes[0] << 24) + ((bytes[1] & 0xFF) << 16) + ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
    }

    public static final long toLong(TTransport in, byte[] bytes) throws TTransportException {
        in.readAll(bytes, 0, 8);
        return toLong(bytes);
    }

    public static final long toLong(byte[] bytes) {
        // Same scheme over eight bytes. bytes[0] carries the sign, and masking keeps the lower
        // seven unsigned.
        return ((long) bytes[0] << 56)
                + ((long) (bytes[1] & 255) << 48)
                + ((long) (bytes[2] & 255) << 40)
                + ((long) (bytes[3] & 255) << 32)
                + ((long) (bytes[4] & 255) << 24)
                + ((bytes[5] & 255) << 16)
                + ((bytes[6] & 255) << 8)
                + ((bytes[7] & 255) << 0);
    }

    /**
     * Stores value in bytes[0] and writes that single byte; bytes must have length at least one.
     */
    public static void writeByte(byte value, TTransport passedInTransport, byte[] bytes) throws TTransportException {
        bytes[0] = value;
        passedInTransport.write(bytes, 0, 1);
    }

    public static void writeInt(int value, TTransport passedInTransport) throws TTransportException {
        byte[] bytes = new byte[4];
        passedInTransport.write(toByteArr(bytes, value));
    }

    public static void writeString(String stringToWrite, TTransport passedInTransport) throws TTransportException {
        writeString(stringToWrite, passedInTransport, null);
    }

    public static void writeString(
            String stringToWrite, TTransport passedInTransport, byte[] bytes) throws TTransportException {
        if (bytes == null) {
            bytes = new byte[4];
        }
        // The length prefix is the encoded byte count, which readString expects
        byte[] stringBytes = stringToWrite == null ? null : WhisperLinkUtil.getBytes(stringToWrite);
        // A null string writes a zero count and no body.
        byte[] sizeBytes = toByteArr(bytes, stringBytes == null ? 0 : stringBytes.length);
        passedInTransport.write(sizeBytes);
        if (stringToWrite != null) {
            passedInTransport.write(stringBytes);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e),
        // which tells the compiler the path ends.
        throw (T) thrown;
    }
}
