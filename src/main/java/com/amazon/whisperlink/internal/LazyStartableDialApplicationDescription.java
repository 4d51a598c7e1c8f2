package com.amazon.whisperlink.internal;

/** A DIAL application an installed app declares, started and stopped on request. */
public interface LazyStartableDialApplicationDescription {
    String getId();

    String getApplicationId();

    String getAuthorizedDomain();

    String getOptionalStatusInfo();

    void startService(String arguments);

    void sendStopAction();
}
