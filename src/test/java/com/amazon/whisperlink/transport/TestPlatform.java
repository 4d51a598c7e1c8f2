package com.amazon.whisperlink.transport;

import java.net.InetAddress;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Device;

/** Test helper: a platform with a local device, an inet channel on 127.0.0.1 and the in-process cache channel. */
public class TestPlatform extends PlatformManager {
    public final TExternalSocketFactory inet = new TExternalSocketFactory();
    public final TWpObjectCacheFactory cache = new TWpObjectCacheFactory();

    public TestPlatform(String uuid) throws Exception {
        inet.initialize(InetAddress.getLoopbackAddress(), null);
        mExternalChannels.put(inet.getCommunicationChannelId(), inet);
        mInternalChannels.put(cache.getCommunicationChannelId(), cache);
        mLocalDevice = new Device("Test device", uuid, 1);
        mAppId = "test.app";
    }

    /** Adds an inet channel on 127.0.0.1 under another id and priority, as a second network would be. */
    public TExternalSocketFactory addExternalChannel(final String id, int priority) throws Exception {
        TExternalSocketFactory channel = new TExternalSocketFactory() {
            @Override
            public String getCommunicationChannelId() {
                return id;
            }
        };
        channel.initialize(InetAddress.getLoopbackAddress(), null);
        channel.getTransportFeatures().setPriority(priority);
        mExternalChannels.put(id, channel);
        return channel;
    }

    /** Makes this the process's platform. */
    public TestPlatform install() {
        mPlatformManager = this;
        return this;
    }

    @Override
    protected void whisperlinkConsumerInit() {
    }

    @Override
    public String getDefaultInternalChannel() {
        return cache.getCommunicationChannelId();
    }
}
