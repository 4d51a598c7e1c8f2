/*
 * Keeps an in-memory status for each app name and answers DIAL-style launch, install, stop and
 * status calls from it. Install adds an app as stopped only when the name is unknown. Launch marks
 * any name running, installed or not. Stop only touches known apps, and an unknown name reads as
 * NOT_INSTALLED. The description opens it at access level ALL under sid example.launcher.
 */
package com.amazon.whisperlink.example;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TProcessor;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.dial.ApplicationStatus;
import com.amazon.whisperlink.service.dial.DialApplicationInfo;
import com.amazon.whisperlink.service.dial.DialClientService;
import com.amazon.whisperlink.services.DefaultService;

/** Example: a DIAL-style launcher that other devices call to start and stop this device's apps. */
public class LauncherService extends DefaultService implements DialClientService.Iface {
    public static final String SID = "example.launcher";
    /**
     * A missing key means not installed; the concurrent map lets simultaneous calls update
     * statuses without a lock.
     */
    private final Map<String, ApplicationStatus> apps = new ConcurrentHashMap<String, ApplicationStatus>();

    @Override
    public Description getDescription() {
        Description description = new Description();
        description.setSid(SID);
        description.setFriendlyName("Example launcher");
        description.setAccessLevel(AccessLevel.ALL.getValue());
        description.setVersion((short) 1);
        return description;
    }

    @Override
    public TProcessor createProcessor() {
        return new DialClientService.Processor<LauncherService>(this);
    }

    @Override
    public boolean launchApplication(String applicationName, String applicationData) {
        // No install check, so launch("x") on an unknown name makes getApplicationStatus("x")
        // return RUNNING.
        apps.put(applicationName, ApplicationStatus.RUNNING);
        return true;
    }

    @Override
    public boolean installApplication(String applicationName) {
        // putIfAbsent leaves a known app as it is, running or stopped, and returns false for it.
        return apps.putIfAbsent(applicationName, ApplicationStatus.STOPPED) == null;
    }

    @Override
    public boolean stopApplication(String applicationName) {
        // replace acts only on present keys, so stopping an unknown app returns false and does not
        // add it.
        return apps.replace(applicationName, ApplicationStatus.STOPPED) != null;
    }

    @Override
    public DialApplicationInfo getApplicationInfo(String applicationName) {
        return new DialApplicationInfo(getApplicationStatus(applicationName), true);
    }

    @Override
    public ApplicationStatus getApplicationStatus(String applicationName) {
        ApplicationStatus status = apps.get(applicationName);
        return status == null ? ApplicationStatus.NOT_INSTALLED : status;
    }
}
