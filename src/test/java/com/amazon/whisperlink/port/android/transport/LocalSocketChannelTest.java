package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.amazon.whisperlink.util.TransportUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, // the SDK runs without the app's own Application
        shadows = {ShadowLocalSockets.ShadowLocalServerSocket.class, ShadowLocalSockets.ShadowLocalSocket.class})
/** The unx internal channel: a round trip over a local socket. */
public class LocalSocketChannelTest {
    @Test
    public void roundTripOverTheLocalSocketChannel() throws Exception {
        TLocalSocketFactory unx = new TLocalSocketFactory();
        TServerTransport server = unx.getServerTransport("amzn.test.local", 5000);
        server.listen();
        TTransport client = unx.getTransport("amzn.test.local", 5000);
        client.open();
        TTransport accepted = server.accept();

        TransportUtil.writeString("ping", client);
        client.flush();
        assertEquals("ping", TransportUtil.readString(accepted));
        TransportUtil.writeString("pong", accepted);
        accepted.flush();
        assertEquals("pong", TransportUtil.readString(client));
        client.close();
        server.close();
    }
}
