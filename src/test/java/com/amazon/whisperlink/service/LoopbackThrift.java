/*
 * Serves a single Thrift connection on a loopback port in a daemon thread and returns a binary
 * protocol already connected to it. It also builds recording proxies that stand in for service
 * implementations.
 */
package com.amazon.whisperlink.service;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;

/** Test helper: serves a processor on 127.0.0.1 and hands out a protocol connected to it. */
public final class LoopbackThrift {
    private LoopbackThrift() {
    }

    static TProtocol serve(TProcessor processor) throws Exception {
        // Port 0 picks a free port, and the thread below accepts only one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                TProtocol protocol = new TBinaryProtocol(new TSocket(socket));
                // Handles requests until process returns false or the stream fails;
                // try-with-resources then closes both sockets.
                while (processor.process(protocol, protocol)) {
                }
            } catch (Exception endOfStream) {
                // The client closed the connection.
            }
        });
        thread.setDaemon(true);
        thread.start();
        TSocket client = new TSocket("127.0.0.1", server.getLocalPort());
        // The client can connect before the thread reaches accept, because the connection waits in
        // the listen backlog.
        client.open();
        return new TBinaryProtocol(client);
    }

    public interface Answer {
        Object answer(String method, Object[] args) throws Exception;
    }

    /** An implementation of iface whose calls are recorded in calls and answered by answer. */
    public static <I> I recorder(Class<I> iface, List<String> calls, Answer answer) {
        return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
                (proxy, method, args) -> {
                    // Records the method name with its arguments before answer supplies the
                    // result, for example getDeviceServices[] for a call without arguments.
                    // Entries may be added from the server thread.
                    calls.add(method.getName() + (args == null ? "[]" : Arrays.asList(args).toString()));
                    return answer.answer(method.getName(), args);
                }));
    }
}
