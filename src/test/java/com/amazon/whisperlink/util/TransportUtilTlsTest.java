/*
 * Builds a PKCS12 store holding one EC key pair by running the JDK's keytool once per class. It
 * then opens TLS server and client sockets through TransportUtil on the loopback address. The same
 * KeyStore is handed to both ends as keys and as trusted keys, so the self-signed certificate
 * vouches for itself. One test sends a string from a writer thread while the main thread accepts
 * and reads it. The other connects a client that carries only the trusted keys, once with client
 * authentication asked for and once without.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazon.whisperlink.platform.KeyStorePasswordProvider;
import com.amazon.whisperlink.platform.PasswordProvider;

/** TLS server and client sockets of TransportUtil on 127.0.0.1, with a key pair this test makes. */
public class TransportUtilTlsTest {
    /**
     * Used both as keytool's -storepass and to load the store, so the two must stay the same.
     */
    private static final char[] PASSWORD = "secret".toCharArray();
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    private static KeyStore keys;

    @BeforeClass
    public static void makeKey() throws Exception {
        File store = new File(folder.getRoot(), "device.p12");
        // keytool is taken from the running JDK's java.home. inheritIO sends its output to the
        // test console.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "device", "-keyalg", "EC", "-dname", "CN=device", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                .inheritIO().start();
        // A nonzero exit means no usable store was written, so failing here keeps the load below
        // from reading a missing or broken file.
        assertEquals(0, keytool.waitFor());
        keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
    }

    private static TServerSocket server(boolean clientAuth) throws Exception {
        // The same store is passed as keys and as trusted keys; clientAuth is the only thing that
        // differs between the servers the tests build.
        PasswordProvider serverKeys = new KeyStorePasswordProvider(keys, PASSWORD, keys, clientAuth);
        return TransportUtil.getTCPServerSocket(0, 5000, InetAddress.getLoopbackAddress(), serverKeys);
    }

    private static TSocket client(TServerSocket server, PasswordProvider clientKeys) throws Exception {
        // Connects to the port the server really bound, read from its socket, so no fixed port is
        // needed.
        return TransportUtil.createTCPSocketClient(TransportUtil.createSSLContext(clientKeys).getSocketFactory(),
                "127.0.0.1", server.getServerSocket().getLocalPort(), 0, 5000);
    }

    @Test
    public void stringsCrossATlsConnection() throws Exception {
        TServerSocket server = server(true);
        // listen must come before client(), which connects to the bound port.
        server.listen();
        TSocket client = client(server, new KeyStorePasswordProvider(keys, PASSWORD, keys, false));
        // A TLS handshake needs both ends at once, so the write runs on its own thread while the
        // main thread sits in accept.
        Thread writer = new Thread(() -> {
            try {
                TransportUtil.writeString("hello over TLS", client);
                client.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        TTransport accepted = server.accept();
        assertEquals("hello over TLS", TransportUtil.readString(accepted));
        // Joined before closing so the writer has finished with the socket.
        writer.join();
        client.close();
        server.close();
    }

    @Test
    public void serverAskingForClientAuthRefusesAClientWithoutKey() throws Exception {
        // Runs the same keyless client against both server settings, so the difference in outcome
        // comes from clientAuth alone.
        for (boolean clientAuth : new boolean[] {true, false}) {
            TServerSocket server = server(clientAuth);
            server.listen();
            // Null for the first two arguments gives a client that can check the server's
            // certificate but presents none of its own.
            TSocket client = client(server, new KeyStorePasswordProvider(null, null, keys, false));
            // accept does the server side of the handshake, so it runs off the main thread while
            // the client reads.
            Thread acceptor = new Thread(() -> {
                try {
                    TTransport accepted = server.accept();
                    TransportUtil.writeInt(7, accepted);
                    accepted.flush();
                } catch (Exception refused) {
                    // The handshake failed on the server side.
                }
            });
            acceptor.start();
            try {
                // With clientAuth true the read is expected to throw. fail raises an
                // AssertionError, which is not an Exception, so the catch below does not swallow
                // it.
                assertEquals(7, TransportUtil.readInt(client));
                if (clientAuth) {
                    fail("a client without key was accepted");
                }
            } catch (Exception e) {
                // Without client authentication the connection must work, so any exception is a
                // real failure and is rethrown.
                if (!clientAuth) {
                    throw e;
                }
            } finally {
                // Joined and closed in finally so each loop round frees its thread and port before
                // the next round starts.
                acceptor.join();
                client.close();
                server.close();
            }
        }
    }
}
