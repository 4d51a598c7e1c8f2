/*
 * Backs LocalServerSocket and LocalSocket in Robolectric with Unix domain socket channels. Each
 * socket name maps to a file in one temporary directory shared by the process. The server binds
 * that file, and a client connects to it by the same name. A server's accept fills in the channel
 * of a new LocalSocket's shadow, after which both ends read and write through streams over their
 * channels.
 */
package com.amazon.whisperlink.port.android.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

/**
 * Test helper: Robolectric has no local sockets, so these shadows carry LocalServerSocket and
 * LocalSocket over the JVM's Unix domain sockets, one socket file per name.
 */
public final class ShadowLocalSockets {
    private static Path directory;

    private ShadowLocalSockets() {
    }

    /**
     * Creates the directory on first use; it is synchronized so threads racing here share one
     * directory.
     */
    static synchronized Path path(String name) throws IOException {
        if (directory == null) {
            directory = Files.createTempDirectory("local-sockets");
        }
        return directory.resolve(name);
    }

    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        private ServerSocketChannel channel;
        private String name;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            this.name = name;
            Path path = path(name);
            // Binding fails while a file exists at the path, and close below leaves the file in
            // place, so a leftover from an earlier server with the same name is removed first.
            Files.deleteIfExists(path);
            channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            channel.bind(UnixDomainSocketAddress.of(path));
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            LocalSocket socket = new LocalSocket();
            ShadowLocalSocket shadow = Shadow.extract(socket);
            // Blocks until a client connects, then hands the accepted channel to the new socket's
            // shadow so that socket's streams work.
            shadow.channel = channel.accept();
            return socket;
        }

        @Implementation
        protected LocalSocketAddress getLocalSocketAddress() {
            return new LocalSocketAddress(name);
        }

        @Implementation
        protected void close() throws IOException {
            channel.close();
        }
    }

    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        private SocketChannel channel;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            // Connects by name through the same path the server bound; this fails if no server has
            // bound that name yet.
            channel = SocketChannel.open(UnixDomainSocketAddress.of(path(endpoint.getName())));
        }

        @Implementation
        protected boolean isConnected() {
            return channel != null && channel.isConnected();
        }

        /**
         * The timeout is ignored, so reads block until data arrives or the stream ends.
         */
        @Implementation
        protected void setSoTimeout(int timeout) {
        }

        /** Reads and writes straight on the channel, so one thread may read while another writes. */
        @Implementation
        protected InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // Masks the byte to the range 0 to 255, so a 0xFF byte is not mistaken for the
                    // -1 end-of-stream marker.
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // A zero length returns 0 as InputStream requires; otherwise the channel's
                    // count is returned, including -1 at end of stream.
                    return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
                }
            };
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                    // A channel write may take only part of the buffer, so this loops until every
                    // byte is written.
                    while (buffer.hasRemaining()) {
                        channel.write(buffer);
                    }
                }
            };
        }

        @Implementation
        protected void close() throws IOException {
            // A socket that never connected has no channel, so close does nothing for it.
            if (channel != null) {
                channel.close();
            }
        }
    }
}
