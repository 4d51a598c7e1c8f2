package com.amazon.whisperlink.core.platform;

import java.util.List;

import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

/**
 * A service of the platform itself: registered with the registrar as a system service, and served
 * on every internal channel, the in-process cache channel included.
 */
public abstract class DefaultSystemService extends DefaultService {
    public abstract Description getSystemServiceDescription();

    @Override
    public Description getDescription() {
        return getSystemServiceDescription();
    }

    @Override
    public void register(Registrar.Iface registrar, List<String> channels) {
        ((RegistrarService) registrar).registerSystemService(getDescription(), channels);
    }

    @Override
    public TransportPermission allowTransport(TInternalCommunicationChannelFactory channel) {
        return TransportPermission.ALLOW;
    }
}
