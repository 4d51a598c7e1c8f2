package com.amazon.whisperlink.util;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.DataExporterFactory;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.services.DataProvider;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.datatransfer.DataReaderFactory;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPRequestHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkHTTPResponseHeaderProtocol;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class WhisperLinkUtil {

    private static final String TAG = "WhisperLinkUtil";
    public static final String DEVICE_TAG = "device";
    public static final String DEVICE_NAME_TAG = "name";
    public static final String SERVICE_TAG = "service";
    public static final String EXPLORER_TAG = "explorer";
    public static final String EXPLORERS_TAG = "wp.property.core.explorers";
    public static final String SERVICES_TAG = "wp.property.core.services";

    public static final String EXTERNAL_CHANNELS_TAG = "wp.property.channels.external";
    public static final String INTERNAL_CHANNELS_TAG = "wp.property.channels.internal";
    public static final String CHANNEL_TAG = "channel";
    public static final String CONFIG_TAG = "config";

    public static final String DIAL_SERVER_ENABLED_TAG = "wp.property.dial.server_enabled";
    public static final String DIAL_SERVER_DETAILS_TAG = "wp.property.dial.server";
    public static final String DIAL_SERVER_DETAILS_ENABLED_TAG = "enabled";
    public static final String CAN_SLEEP_TAG = "wp.property.can_sleep";

    public static final String CALLBACK_DELIMITER = "_";
    /**
     * Prefix that marks a SID as a callback, and extractPackageName relies on it containing "_".
     */
    public static final String CALLBACK_PREFIX = "wlink_cb_";
    public static final String DEFAULT_PROTOCOL = "bp";
    public static final String DEFAULT_HEADER_INPUT_PROTOCOL = "hqp";
    public static final String DEFAULT_HEADER_OUTPUT_PROTOCOL = "hrp";
    public static final String REQIRED_DATA_PREFIX = "req-";
    public static final String USE_SERVICE_SIGNING_KEY = "ss";
    public static final String USE_AMAZON_APP_KEY = "aa";
    public static final String VERIFIED_SID = "sid";
    @Deprecated
    public static final String WHISPERLINK_START_ACTION = "com.amzn.startWhisperlink";
    public static final String ACTIVITYVIEW_INTENT_ACTION = "com.amazon.whisperlink.intent.action.CONTROL";
    public static final String ACTIVITYVIEW_UUID_TAG = "uuid";
    public static final String ACTIVITYVIEW_ACTKEY_TAG = "activityKey";
    private static final int DEFAULT_MAX_THREADS = 10;

    /**
     * Length limit for truncateAppData, counted in chars.
     */
    private static final int APP_DATA_MAX_LENGTH = 1024;

    private static final String STATE_PROVIDER_IDENTIFIER = "amzn.state";
    private static final String STATE_PROVIDER_SHORT_IDENTIFIER = "StateProvider";

    private static final short STATE_PROVIDER_VERSION = 1;
    private static final short STATE_PROVIDER_MIN_SUPPORTED_VERSION = 1;

    /**
     * Shared by getWPENId and getActivityKeyFromWPENId. Changing it breaks parsing of ids built
     * with the old value.
     */
    private static final String WPEN_ID_DELIMITER = "##amzn_wplay##";
    /**
     * Register for change in registrar.
     *
     * @param callback the callback invoked on registrar change.
     * @throws TException if a TException is encountered
     */
    public static void addRegistrarCallback(
            DeviceCallback callback) throws TException {
        addRegistrarCallback(callback, null);
    }

    /**
     * Register for change in registrar.
     *
     * @param callback the callback invoked on registrar change.
     * @param completeHandler the callback invoked when connection is complete.
     * @throws TException if a TException is encountered
     */
    public static void addRegistrarCallback(
            DeviceCallback callback,
            Connection.ConnectCompleteHandler<Registrar.Iface> completeHandler)
            throws TException {
        // getRegistrarConnection() already connects, so getClient() returns a live client. The
        // connection is closed as soon as the handler returns, so the handler must not keep the
        // client.
        Connection<Registrar.Iface, Registrar.Client> regServiceConnection = getRegistrarConnection();
        try {
            // If adding the listener throws, the handler is not called and the exception
            // propagates after close.
            regServiceConnection.getClient().addRegistrarListener(callback);
            if (completeHandler != null) {
                completeHandler.connectSuccess(regServiceConnection.getClient());
            }
        } finally {
            regServiceConnection.close();
        }
    }

    /**
     * Builds the verification data for services that require Amazon signing.
     *
     * @param serviceDesc the description of the service.
     * @return the verification data, or null if the service does not require
     *         Amazon signing.
     */
    public static String buildVerificationData(Description serviceDesc) {
        // serviceDesc must be non-null, since its access level is read unconditionally.
        if (WhisperLinkUtil.serviceRequiresAmazonSigning(serviceDesc)) {
            StringBuilder builder = new StringBuilder();
            builder.append(VERIFIED_SID);
            builder.append(":");
            // Commas in the SID become '?' because "," separates the fields. For example, sid
            // "a,b" yields "sid:a?b,aa:y".
            builder.append(cleanseVerficationFieldValue(serviceDesc.getSid()));
            builder.append(",");
            builder.append(USE_AMAZON_APP_KEY);
            builder.append(":");
            builder.append("y");
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Checks to see if the source device has any route to the destination
     * device.
     *
     * @param device
     *            the device point to check.
     * @param protocol
     *            the protocol to be used for connection.
     * @return true if device can be reached over any of the available routes.
     *         False otherwise.
     */
    public static boolean checkConnectivity(Device device, String protocol,
            int connectionTimeout) {
        Description serviceDesc = getDeviceManagerServiceDescription();
        // Builds a connection to the remote device's DeviceManager. Reachability here means
        // connect returned a non-null client within connectionTimeout.
        Connection<DeviceManager.Iface, DeviceManager.Client> deviceMgrConnection = new Connection<DeviceManager.Iface, DeviceManager.Client>(
                device, serviceDesc, new DeviceManager.Client.Factory());
        boolean connectable = false;
        try {
            DeviceManager.Iface client = deviceMgrConnection.connect(protocol,
                    null, connectionTimeout);
            if (client != null) {
                connectable = true;
            }
        } catch (TException e) {
            Log.warning(TAG, "cannot connect to DeviceManager of device: "
                    + printDeviceUuid(device));
            connectable = false;
        } finally {
            deviceMgrConnection.close();
        }
        return connectable;
    }

    /**
     * sid must be non-null. Only commas are replaced, so a ':' inside the SID passes through.
     */
    private static String cleanseVerficationFieldValue(String sid) {
        final char REPLACEMENT = '?';
        return sid.replace(',', REPLACEMENT);
    }

    /**
     * Checks if the passed connection security level requires encryption of the
     * channel.
     *
     * @param security
     *            the security level of the connection.
     * @return true if the connection requires encryption.
     */
    public static boolean connectionRequiresEncryption(int security) {
        return ThriftEnumBitFieldUtil.contains(security,
                Security.EXTERNAL_ENCRYPTION);
    }

    /**
     * Checks if any service in the list has a service id containing the passed
     * service ID
     *
     * @param services
     *            the list of services to search in
     * @param serviceId
     *            the service to search
     * @return true if a matching service is present in the list, false
     *         otherwise
     */
    public static boolean containsService(List<Description> services,
            String serviceId) {
        // A null list counts as "not found". An empty list falls through to false.
        if (services == null) {
            return false;
        }
        // Substring match, not equality. "amzn.dmgr" also matches "amzn.dmgr.v2". serviceId and
        // each element's sid must be non-null.
        for (Description dsc : services) {
            if (dsc.sid.contains(serviceId)) {
                Log.debug(TAG, "service id=" + dsc.sid);
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the specified {@link TProtocol} instance to its two character
     * string representation.
     *
     * @param protocol
     *            the protocol instance.
     * @return the string representation of the specified protocol, or null if
     *         the protocol is not supported.
     */
    public static String convertProtocolToString(TProtocol protocol) {
        // Returns null for any other protocol type, including null input.
        String protocolString = null;
        if (protocol instanceof TBinaryProtocol) {
            protocolString = "bp";
        } else if (protocol instanceof TCompactProtocol) {
            protocolString = "cp";
        } else if (protocol instanceof TJSONProtocol) {
            protocolString = "jp";
        } else {
            // Other protocols are not supported
        }
        return protocolString;
    }

    /**
     * Converts a string to the specified {@link TProtocol} instance.
     *
     * @param protocolString
     *            the string representation of the protocol.
     * @param transport
     *            the transport that the protocol will use.
     * @return the protocol instance, or null if the string is empty or the
     *         protocol is not supported.
     */
    public static TProtocol convertStringToProtocol(String protocolString,
            TTransport transport) {
        TProtocol protocol = null;

        // Rejects unsupported codes first, so "sjp" is logged by isProtocolSupported and returns
        // null here. The three codes must stay in step with isProtocolSupported,
        // convertProtocolToString and supportedProtocolsCSV.
        if (StringUtil.isEmpty(protocolString)
                || !isProtocolSupported(protocolString)) {
            return null;
        }
        if ("bp".equals(protocolString)) {
            protocol = new TBinaryProtocol(transport);
        } else if ("cp".equals(protocolString)) {
            protocol = new TCompactProtocol(transport);
        } else if ("jp".equals(protocolString)) {
            protocol = new TJSONProtocol(transport);
        } else {
            // Other protocols are not supported
        }
        return protocol;
    }

    /**
     * Creates a default {@link WPServer} for the given processors. A data
     * exporter service is also added if the platform supports it.
     *
     * @param processors
     *            WPProcessor array
     * @return default server.
     */
    public static WPServer createDefaultServer(WPProcessor[] processors) {
        return createDefaultServer(processors, DEFAULT_MAX_THREADS);
    }

    /**
     * Creates a default {@link WPServer} for the given processors. A data
     * exporter service is also added if the platform supports it.
     *
     * @param processors
     *            WPProcessor array
     * @param threads
     *            number of threads the server should support
     * @return default server.
     */
    public static WPServer createDefaultServer(WPProcessor[] processors,
            int threads) {
        return createDefaultServer(processors, threads, null);
    }

    /**
     * Creates a default {@link WPServer} for the given processors. A data
     * exporter service is also added if the platform supports it.
     *
     * @param processors
     *            WPProcessor array
     * @param threads
     *            number of threads the server should support
     * @param factory
     *            the DataReaderFactory to use
     * @return default server.
     */
    public static WPServer createDefaultServer(WPProcessor[] processors,
            int threads, DataReaderFactory factory) {
        List<WPProcessor> serviceList = new ArrayList<WPProcessor>();

        // processors must be non-null. Null entries are skipped for the server's list but are
        // still passed to the exporter below.
        for (WPProcessor processor : processors) {
            if (processor != null) {
                serviceList.add(processor);
                Log.info(TAG,
                        "Adding processor to WPServer :" + processor
                                + ": is data provider :"
                                + processor.isDataProvider());
            }
        }
        // The exporter service is appended after the caller's processors, and only when the
        // platform supports the feature and the builder returns non-null.
        if (PlatformManager.getPlatformManager().isFeatureSupported(
                DataExporterFactory.class)) {
            DataExporterFactory factoryBuilder = PlatformManager
                    .getPlatformManager().getFeature(DataExporterFactory.class);
            WPProcessor exporterService = factoryBuilder.buildExporterService(
                    processors, factory);
            if (exporterService != null) {
                serviceList.add(exporterService);
            }
        }
        WPServer.Args args = new WPServer.Args(serviceList);
        // threads sets the worker thread ceiling, and the one-argument overload uses
        // DEFAULT_MAX_THREADS (10).
        args.maxWorkerThreads(threads);
        return new WPServer(args);
    }

    /**
     * Extracts the package name for package names encoded SIDs, i.e. for
     * callbacks.
     *
     * @param sid
     *            the source SID.
     * @return The extracted package name, sid if it isn't a callback service or
     *         null if the SID is not valid, i.e. does not contain a proper
     *         delimiter.
     */
    public static String extractPackageName(final String sid) {
        // Non-callback SIDs, null and empty included, are returned unchanged.
        if (!isCallback(sid)) {
            return sid;
        }

        // Takes the text after the last "_". For example,
        // "wlink_cb_com.mycompany_com.mycompany.mypid" gives "com.mycompany.mypid". Package names
        // containing "_" are therefore cut at their last underscore.
        int index = sid.lastIndexOf(CALLBACK_DELIMITER);

        // The delimiter must exist past the start of the SID.
        if (index > 0) {
            return sid.substring(index + 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the activityKey from given wpenId. WPENID is combination of
     * publisher Id and activityID.
     *
     * @param wpenId
     *            the id of format(publisherId##amzn_wplay##activityId)
     * @return Activitykey
     */
    public static BasicActivityKey getActivityKeyFromWPENId(final String wpenId) {
        // Null or empty input returns null instead of a key with an empty publisher.
        if (wpenId == null || wpenId.length() == 0) {
            return null;
        }

        String publisherId = wpenId;
        String activityId = null;
        // Parses what getWPENId builds. "pub##amzn_wplay##act" splits into publisher "pub" and
        // activity "act". A string without the delimiter becomes the publisher with a null
        // activity.
        int index = wpenId.indexOf(WPEN_ID_DELIMITER);
        if (index != -1) {
            publisherId = wpenId.substring(0, index);
            activityId = wpenId.substring(index + WPEN_ID_DELIMITER.length());
            // A trailing delimiter with nothing after it, as in "pub##amzn_wplay##", gives a null
            // activity rather than an empty one.
            if (activityId == null || activityId.length() == 0) {
                activityId = null;
            }
        }
        Log.info(TAG, "Publisher Id :" + publisherId + ": Activity Id :"
                + activityId);
        BasicActivityKey actKey = new BasicActivityKey(publisherId);
        actKey.setActivityId(activityId);
        return actKey;
    }

    /**
     * Gets the Amazon Device Type string from extended info if available.
     *
     * @param device
     *            the device whose extended info to look for the device type.
     * @return the device type if found, null otherwise.
     */
    public static String getAmazonDeviceType(Device device) {
        ExtendedInfo extendedInfo = device.getExInfo();
        if (extendedInfo == null) {
            return null;
        }
        Dictionary capabilities = extendedInfo.getCapabilities();
        if (capabilities == null) {
            return null;
        }

        Map<String, String> entries = capabilities.getEntries();
        if (entries == null) {
            return null;
        }
        String aknDeviceType = entries.get("dev.amazon.device.type");
        if (StringUtil.isEmpty(aknDeviceType)) {
            return null;
        }
        return aknDeviceType;
    }

    /**
     * Returns the description of Auth Internal service
     *
     * @return the description of Auth Internal service
     */
    public static Description getAuthDaemonInternalDescription() {
        Description internalDesc = new Description();
        internalDesc.sid = "amzn.auth.in";
        internalDesc.accessLevel = AccessLevel.LOCAL.getValue();
        return internalDesc;
    }

    /**
     * Method to get a list of authorized services to whom we have access to
     *
     * @param services
     *            the list of services to search in
     * @param sourceDevice
     *            the identifying information about the source device
     * @return a list of the services the {@code sourceDevice} is authorized
     *         to access
     */
    public static List<Description> getAuthorizedServices(
            List<Description> services, Device sourceDevice) {
        return getAuthorizedServices(services, sourceDevice, null);
    }

    /**
     * Method to get a list of authorized services to whom we have access to
     *
     * @param services
     *            the list of services to search in
     * @param sourceDevice
     *            the identifying information about the source device
     * @param protocol
     *            channel to talk to AuthDaemonInternal
     * @return a list of the services the {@code sourceDevice} is authorized
     *         to access
     */
    public static List<Description> getAuthorizedServices(
            List<Description> services, Device sourceDevice, String protocol) {
        // Never returns null. Bad arguments and auth daemon failures both give an empty list, so
        // callers cannot tell "nothing authorized" from "lookup failed".
        List<Description> retValue = new ArrayList<Description>();

        if (sourceDevice == null || services == null || services.isEmpty()) {
            Log.error(TAG, "Illegal arguments. No device/services");
            return retValue;
        }

        // The auth daemon is reached on the local device, whatever the source device is.
        Device destDevice = WhisperLinkUtil.getLocalDevice(false);
        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> authDaemonInternalConnection = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                destDevice, getAuthDaemonInternalDescription(),
                new AuthDaemonInternal.Client.Factory());

        // Stays null if connect or getCurrentAuths throws. That null is how the failure reaches
        // the check after the finally block.
        Map<String, Integer> currentAuths = null;
        try {
            AuthDaemonInternal.Iface client = authDaemonInternalConnection
                    .connect(protocol);
            currentAuths = client.getCurrentAuths();
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when get current auths from internal service");
        } finally {
            authDaemonInternalConnection.close();
        }

        if (currentAuths == null) {
            Log.error(TAG, "Could not get current auths. Filtered all services");
            return retValue;
        }

        // The device's level is the same on every pass. A source device missing from the map gets
        // level 0, which still admits services needing no authentication or only GUEST.
        for (Description service : services) {
            int deviceAccessLevel = 0;
            if (currentAuths.containsKey(sourceDevice.getUuid())) {
                deviceAccessLevel = currentAuths.get(sourceDevice.getUuid());
            }

            if (WhisperLinkUtil.isServiceWithinAccessLevel(service,
                    deviceAccessLevel)) {
                retValue.add(service);
            }

        }

        return retValue;
    }

    /**
     * Gets the bytes in the default encoding UTF8
     *
     * @param string
     *            string
     * @return the string as bytes
     */
    public static byte[] getBytes(String string) {
        try {
            // "UTF8" is a charset every Java runtime supports, so the catch only turns a checked
            // exception into an unchecked one. newUTF8String is the inverse.
            return string.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the current authorization level of the given device
     *
     * @param sourceDevice
     *            the identifying information about the device
     * @return the current authorization level, 0 if unknown
     */
    public static int getCurrentAuthorizationLevelForDevice(Device sourceDevice) {

        if (sourceDevice == null) {
            Log.error(TAG, "Illegal arguments. No device");
            return 0;
        }

        Device destDevice = WhisperLinkUtil.getLocalDevice(false);
        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> authDaemonInternalConnection = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                destDevice, getAuthDaemonInternalDescription(),
                new AuthDaemonInternal.Client.Factory());

        // Stays null on failure, which leads to the 0 returned below.
        Map<String, Integer> currentAuths = null;
        try {
            AuthDaemonInternal.Iface client = authDaemonInternalConnection
                    .connect();
            currentAuths = client.getCurrentAuths();
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when get current auths from internal service");
        } finally {
            authDaemonInternalConnection.close();
        }

        if (currentAuths == null) {
            Log.error(TAG, "Could not get current auths. Filtered all services");
            return 0;
        }

        // 0 is returned for a null device, a failed lookup and a device the daemon does not know.
        // The three cases look the same to the caller.
        int deviceAccessLevel = 0;
        if (currentAuths.containsKey(sourceDevice.getUuid())) {
            deviceAccessLevel = currentAuths.get(sourceDevice.getUuid());
        }

        return deviceAccessLevel;
    }

    /**
     * Returns the default protocol that content of the transport is
     * serialized/deserialized with
     *
     * @return the default protocol
     */
    public static TProtocol getDefaultProtocol(TTransport trans) {
        return new TBinaryProtocol(trans);
    }

    /**
     * Method to get device with FriendlyName and UUID from a device UUID.
     *
     * @param deviceUUID
     *            the source device UUID.
     * @return a device instance having the given UUID, null if the given
     *         {@code deviceUUID} represents a non-existent device.
     */
    public static Device getDevice(String deviceUUID) {
        // Null or empty UUIDs return null without contacting the Registrar.
        if (StringUtil.isEmpty(deviceUUID)) {
            return null;
        }

        Device device = null;
        Connection<Registrar.Iface, Registrar.Client> regConnection = null;
        try {
            regConnection = getRegistrarConnection();
            device = getDevice(deviceUUID, regConnection.getClient());
        } catch (TException e) {
            Log.warning(TAG,
                    "Cannot obtain device object from Registrar, uuid="
                            + deviceUUID);
        } finally {
            // regConnection stays null when getRegistrarConnection throws, hence the guard before
            // close.
            if (regConnection != null) {
                regConnection.close();
            }
        }
        return device;
    }

    /**
     * Method to get device with FriendlyName and UUID from a device UUID.
     *
     * @param deviceUUID
     *            the source device UUID.
     * @param registrar
     *            - registrar client
     * @return a device instance having the given UUID, null if the given
     *         {@code deviceUUID} represents a non-existent device.
     */
    static Device getDevice(String deviceUUID, Registrar.Iface registrar)
            throws TException {
        return registrar.getDevice(deviceUUID);
    }

    /**
     * Creates, but does not connect to, a connection object for the device
     * manager service.
     *
     * @param device
     *            the destination.
     * @return the connection object for the device manager service of the
     *         destination.
     */
    public static Connection<DeviceManager.Iface, DeviceManager.Client> getDeviceManagerServiceConnection(
            Device device) {
        return new Connection<DeviceManager.Iface, DeviceManager.Client>(
                device, getDeviceManagerServiceDescription(),
                new DeviceManager.Client.Factory());
    }

    /**
     * Creates a service description for DeviceManager.
     *
     * @return the service description.
     */
    public static Description getDeviceManagerServiceDescription() {
        Description description = new Description();
        // A new instance on every call, so callers may change it. Version and min supported
        // version are both 2.
        description.sid = "amzn.dmgr";
        description.accessLevel = AccessLevel.ALL.getValue();
        description.setVersion((short) 2);
        description.setMinSupportedVersion((short) 2);
        return description;
    }

    public static String getDeviceManagerServiceId() {
        return "amzn.dmgr";
    }

    /**
     * Returns the formatted device callback in a print friendly format.
     *
     * @param deviceCB
     *            callback in question.
     * @return formatted device callback like so:
     *         {@code [devicecb: device=[device: local=false,
     *         uuid=08f648f5-3631-4d17-3400-630806600911],
     *         cb=wlink_cb_com.mycompany_com.mycompany.mypid, channel=n/a,
     *         connInfo=null]}
     */
    public static String getFormattedDeviceCallback(DeviceCallback deviceCB) {
        // Null-safe for logging, and the nested device is formatted through the null-safe
        // getFormattedDeviceUuid.
        if (deviceCB == null) {
            return "[devicecb=null]";
        }

        return new StringBuffer("[devicecb: device=").append(
                getFormattedDeviceUuid(deviceCB.getDevice())).append(", cb=")
                .append(deviceCB.getCallbackService()).append(", channel=")
                .append(deviceCB.getCommChannelId()).append(", connInfo=")
                .append(deviceCB.getConnInfo()).append("]").toString();
    }

    /**
     * Returns the formatted device UUID in a print friendly format.
     *
     * @param device
     *            device in question.
     * @return formatted device UUID like so:
     *         {@code [device: local=false, uuid=08f648f5-3631-4d17-3400-630806600911]}.
     */
    public static String getFormattedDeviceUuid(Device device) {
        if (device == null) {
            return "[device=null]";
        }

        // Null-safe for logging. The trailing "]" is relied on by getFormattedDeviceUuidAndRoutes.
        return ("[device: local=" + WhisperLinkUtil.isLocalDevice(device)
                + ", uuid=" + device.getUuid() + "]");
    }

    /**
     * Returns the formatted device UUID and its routes in a print friendly
     * format.
     *
     * @param device
     *            device in question.
     * @return formatted device UUID like there:
     *         {@link WhisperLinkUtil#getFormattedDeviceUuid(Device)}) with routes.
     */
    public static String getFormattedDeviceUuidAndRoutes(Device device) {
        if (device == null) {
            return "[device=null]";
        }

        StringBuffer buffer = new StringBuffer(getFormattedDeviceUuid(device));
        // Drops the closing "]" of the formatted UUID so the routes land inside the same bracket,
        // e.g. "[device: local=false, uuid=X]" becomes "[device: local=false, uuid=X,
        // routes={...}]".
        buffer.deleteCharAt(buffer.length() - 1);
        // The routes are taken from a deep copy, so unsetting the inet URI below changes only the
        // copy and leaves the caller's device intact.
        buffer.append(", routes=").append(getLogSafeRoutes(device.deepCopy()
                .getRoutes())).append("]");
        return buffer.toString();
    }

    /**
     * Tries to infer the authentication level of a device from its account and
     * family hints. This doesn't query WhisperPlay but simply tries to infer
     * it by querying the local device.
     *
     * @param device
     *            the source device.
     * @return 0 - is used as the unauthorized access level. 1000 - is used as
     *         the family level. 1337 is used as the account (owner) level.
     */
    public static int getHintedAuthLevel(Device device) {
        if (WhisperLinkUtil.isLocalDevice(device)) {
            // The devices are the same, so the device is local, you own
            // yourself.
            return 1337;
        } else {
            // Query the local devices and see how we are related.
            final Device local = getLocalDevice(true);
            // Hints are compared only when the local hint is non-null, so two devices both lacking
            // a hint never match.
            final String localAccountHint = local.getAccountHint();
            final String localFamilyHint = local.getFamilyHint();

            // Perform the check.
            if (localAccountHint != null
                    && localAccountHint.equals(device.getAccountHint())) {
                return 1337;
            } else if (localFamilyHint != null
                    && localFamilyHint.equals(device.getFamilyHint())) {
                return 1000;
            }
        }
        return 0;
    }

    /**
     * Gets the internal communication channel factory. This factory allows the
     * caller to create a transport that confirms to the internal channel.
     *
     * @return returns the communication channel factory
     * @throws TTransportException
     */
    public static TCommunicationChannelFactory getInternalCommChannelFactory()
            throws TTransportException {
        String channelName = PlatformManager.getPlatformManager()
                .getDefaultInternalChannel();
        // Falls back to the first registered internal channel when the platform's default name has
        // no factory. An exception is thrown only when no internal channel exists at all.
        TInternalCommunicationChannelFactory channelFac = TTransportManager
                .getTransportManager().getInternalChannel(channelName);

        if (channelFac == null) {
            TInternalCommunicationChannelFactory[] facArray = TTransportManager
                    .getTransportManager().getInternalChannels();
            if ((facArray == null) || (facArray.length == 0)) {
                throw new TTransportException("No transport found");
            }
            channelFac = facArray[0];
        }
        return channelFac;
    }

    /**
     * Returns the local device database entry, or null if for whatever reason
     * the information should not be made availble to the caller.
     *
     * @return the local device, or null if an error occurs.
     */
    public static Device getLocalDevice(boolean refresh) {
        PlatformManager platform = PlatformManager.getPlatformManager();
        // Returns null when no platform manager exists. The auth helpers pass the result straight
        // to Connection as the destination.
        if (platform != null) {
            return platform.getLocalDevice(refresh);
        }
        return null;
    }

    /**
     * Returns the uuid of the local Device, or null if for whatever reason the
     * information should not be made availble to the caller.
     *
     * @return the local device uuid, or null if an error occurs.
     */
    public static String getLocalDeviceUUID() {
        PlatformManager platform = PlatformManager.getPlatformManager();
        if (platform != null) {
            return platform.getLocalDeviceUUID();
        }
        return null;
    }

    /**
     * Returns "" for null routes. When an "inet" route exists its URI is unset in place, so
     * callers must pass a map they are free to change.
     */
    private static String getLogSafeRoutes(Map<String, Route> routes) {
        if (routes == null) {
            return "";
        }
        if (!routes.containsKey("inet")) {
            return routes.toString();
        }
        // Strip the URI of the inet route before logging.
        Route inetRoute = routes.get("inet");
        inetRoute.unsetUri();
        return routes.toString();
    }

    /**
     * Return the lowest authentication level of a service in integer: 100 for
     * GUEST, 1000 for FAMILY, 1337 for ACCOUNT and 0 otherwise.
     *
     * @return AccessLevel in integer
     */
    public static Integer getLowestAuthenticationLevel(Description description) {
        // The order of checks sets the result when several bits are set. A mask with both GUEST
        // and ACCOUNT yields 100, not 1337, because GUEST is tested first.
        int allowedAccess = description.getAccessLevel();
        if (ThriftEnumBitFieldUtil.contains(allowedAccess, AccessLevel.GUEST)) {
            return 100;
        } else if (ThriftEnumBitFieldUtil.contains(allowedAccess,
                AccessLevel.FAMILY)) {
            return 1000;
        } else if (ThriftEnumBitFieldUtil.contains(allowedAccess,
                AccessLevel.ACCOUNT)) {
            return 1337;
        } else {
            return 0;
        }
    }

    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection()
            throws TException {
        return getRegistrarConnection(true);
    }

    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection(
            boolean connect) throws TException {
        Connection<Registrar.Iface, Registrar.Client> regConn = new Connection<Registrar.Iface, Registrar.Client>(
                getRegistrarServiceDescription(), new Registrar.Client.Factory());
        // With connect false the caller must connect before using the client.
        if (connect) {
            regConn.connect();
        }
        return regConn;
    }

    /**
     * Creates a service description for Registrar.
     *
     * @return the service description.
     */
    public static Description getRegistrarServiceDescription() {
        Description description = new Description();
        description.sid = "amzn.reg";
        description.accessLevel = 3;
        description.version = 1;
        return description;
    }

    /**
     * Gets the requesting device's information from the transport
     *
     * @param transport
     * @return Device, null if the requesting device could not be determined
     */
    public static Device getRequestingDevice(TTransport transport) {
        if (transport == null
                || !(transport instanceof TWhisperLinkTransport)) {
            return null;
        }

        // Only the friendly name and UUID are filled in, and everything else on the Device stays
        // unset. Non-WhisperLink transports, and null, return null.
        Device requestingDevice = new Device();
        TWhisperLinkTransport connTransport = (TWhisperLinkTransport) transport;

        requestingDevice.setFriendlyName(connTransport.getFriendlyName());
        requestingDevice.setUuid(connTransport.getUUID());

        return requestingDevice;
    }

    /**
     * Creates a service description for StateProvider.
     *
     * @return the service description.
     */
    public static Description getStateProviderServiceDescription() {
        Description description = new Description();
        description.sid = STATE_PROVIDER_IDENTIFIER;
        description.friendlyName = STATE_PROVIDER_SHORT_IDENTIFIER;
        description.accessLevel = AccessLevel.LOCAL.getValue();
        description.setVersion(STATE_PROVIDER_VERSION);
        description.setMinSupportedVersion(STATE_PROVIDER_MIN_SUPPORTED_VERSION);
        return description;
    }

    /**
     * Returns the WPEN ID, which can be used by the devices for searching APPs
     * in WPEN cloud.
     *
     * @param publisherId
     *            - publisher id for the APP.
     * @return returns WPEN ID
     */
    public static String getWPENId(String publisherId) {
        return getWPENId(publisherId, null);
    }

    /**
     * Returns the WPEN ID, which can be used by the devices for searching APPs
     * in WPEN cloud.
     *
     * @param publisherId
     *            - publisher id for the APP.
     * @param activityId
     *            - activityId for the APP.
     * @return returns WPEN ID
     */
    public static String getWPENId(String publisherId, String activityId) {
        // Inverse of getActivityKeyFromWPENId. A null activity gives the bare publisher id, and a
        // null publisher gives null whatever the activity is.
        if (publisherId == null) {
            return null;
        }
        if (activityId == null) {
            return publisherId;
        } else {
            // An empty activityId still adds the delimiter, and parsing that back gives a null
            // activity.
            return publisherId + WPEN_ID_DELIMITER + activityId;
        }
    }

    /**
     * Creates an input protocol for reading connection headers. This protocol
     * must only be used for reading and writing connection headers.
     *
     * No data should be written to the passed in transport prior to calling
     * this method or will be lost
     *
     * @param transport
     *            The transport over which to make the connection
     * @return the protocol to be used for reading the connection request header
     *         on the server side
     * @throws TException
     *             if the passed transport is an instance of
     *             TWhisperLinkTransport.
     */
    public static TProtocol getWhisperLinkHeaderInputProtocol(
            TTransport transport) throws TException {
        // Headers have to go over the base transport, so a WhisperLink-wrapped transport is
        // refused rather than given header framing.
        if (transport instanceof TWhisperLinkTransport) {
            throw new TException(
                    "Must use base layer transport for reading and writing connection headers");
        }
        return new TWhisperLinkHTTPRequestHeaderProtocol(transport);
    }

    /**
     * Creates an output protocol for writing response headers. This protocol
     * must only be used for reading and writing connection headers.
     *
     * No data should be written to the passed in transport prior to calling
     * this method or will be lost
     *
     * @param transport
     *            The transport over which to make the connection
     *
     * @return the protocol to be used for writing the connection response
     *         header on the server side
     * @throws TException
     *             if the passed transport is an instance of
     *             TWhisperLinkTransport.
     */
    public static TProtocol getWhisperLinkHeaderOutputProtocol(
            TTransport transport) throws TException {
        // Same rule as the input side: response headers are written only to the base transport.
        if (transport instanceof TWhisperLinkTransport) {
            throw new TException(
                    "Must use base layer transport for reading and writing response headers");
        }
        return new TWhisperLinkHTTPResponseHeaderProtocol(transport);
    }

    /**
     * Method to query the ServiceProvider for a callback endpoint.
     *
     * @param desc
     *            the description of the service, callback is encoded as the sid
     *            of the description prefixed appropriately
     * @return true if the specified SID is a valid callback endpoint, false
     *         otherwise.
     */

    public static boolean isCallback(Description desc) {
        if (desc != null) {
            final String sid = desc.getSid();
            return isCallback(sid);
        }
        return false;
    }

    /**
     * Method to query the ServiceProvider for a callback endpoint.
     *
     * @param sid
     *            the sid of the service, callback is encoded in the sid
     *            prefixed appropriately
     * @return true if the specified SID is a valid callback endpoint, false
     *         otherwise.
     */
    public static boolean isCallback(String sid) {
        // A SID is a callback only when it begins with "wlink_cb_". Null and empty SIDs are
        // neither callbacks nor services.
        return (!StringUtil.isEmpty(sid) && sid.startsWith(CALLBACK_PREFIX));
    }

    /**
     * Determines if the input description represents the device manager
     * service.
     *
     * @param desc
     *            description of the service.
     * @return true if the service is the device manager service false
     *         otherwise.
     */
    public static boolean isDeviceManagerService(Description desc) {
        if (desc != null) {
            String sid = desc.getSid();
            return isDeviceManagerService(sid);
        }
        return false;
    }

    /**
     * Determines if the input SID describes the device manager service.
     *
     * @param sid
     *            SID in question.
     * @return true if the service is the device manager service false
     *         otherwise.
     */
    public static boolean isDeviceManagerService(String sid) {
        // A null SID returns false, since equals(null) is false. The "amzn.dmgr" literal must
        // match getDeviceManagerServiceId.
        if (getDeviceManagerServiceDescription().getSid().equals(sid)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the specified device matches or not the local device.
     *
     * @param device
     *            the device to check against the local device.
     * @return true if the specified device matches the local device, false
     *         otherwise.
     */
    public static boolean isLocalDevice(Device device) {
        // Without a platform manager no device counts as local, which also makes
        // getHintedAuthLevel skip the 1337 shortcut.
        PlatformManager platform = PlatformManager.getPlatform();
        if (platform != null) {
            return platform.isLocalDevice(device);
        }
        return false;
    }

    public static boolean isLocalDevice(String deviceUUID) {
        if (StringUtil.isEmpty(deviceUUID)) {
            return false;
        }

        // Returns false when the local UUID is unavailable, because equals(null) is false.
        return deviceUUID.equals(getLocalDeviceUUID());
    }

    /**
     * Checks whether the passed protocol is supported or not.
     *
     * @param protocolString
     *            the protocol in question
     * @return true if the passed protocol is supported. False otherwise.
     */
    public static boolean isProtocolSupported(String protocolString) {
        boolean isSupported = false;
        // Only "bp", "cp" and "jp" are accepted. "sjp" is refused on purpose and logged, and
        // anything else, null included, is refused silently.
        if ("bp".equals(protocolString)) {
            isSupported = true;
        } else if ("cp".equals(protocolString)) {
            isSupported = true;
        } else if ("jp".equals(protocolString)) {
            isSupported = true;
        } else if ("sjp".equals(protocolString)) {
            isSupported = false;
            Log.error(
                    TAG,
                    "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
        } else {
            isSupported = false;
            // Other protocols are not supported
        }
        return isSupported;
    }

    /**
     * Method to query the ServiceProvider if this is a service.
     *
     * @param desc
     *            the description of the service, callback is encoded as the sid
     *            of the description prefixed appropriately
     * @return true if the specified SID is a valid service endpoint, false
     *         otherwise.
     */
    public static boolean isService(Description desc) {
        // Exact complement of isCallback for non-empty SIDs. A null description or empty SID is
        // neither.
        final Boolean status = ((desc != null)
                && (!StringUtil.isEmpty(desc.getSid())) && (!desc.getSid()
                .startsWith(CALLBACK_PREFIX)));
        return status;
    }

    /**
     * Checks if the given service is authorized to be accessed by the source
     * device, based on the current authorization levels held by the internal
     * auth service.
     *
     * @param serviceDescription
     *            the identifying information about the service
     * @param sourceDevice
     *            the identifying information about the source device
     * @return true if authorization level is sufficient. False otherwise.
     */
    public static boolean isServiceAuthorized(Description serviceDescription,
            Device sourceDevice) {
        if (sourceDevice == null || serviceDescription == null) {
            Log.error(TAG, "Illegal arguments. No device or service"
                    + ". Service: " + serviceDescription + ", UUID: "
                    + getFormattedDeviceUuid(sourceDevice));
            return false;
        }

        Device destDevice = WhisperLinkUtil.getLocalDevice(false);
        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> authDaemonInternalConnection = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                destDevice, getAuthDaemonInternalDescription(),
                new AuthDaemonInternal.Client.Factory());

        // Stays null on any TException, and the null check below then denies access. A failed
        // lookup never grants it.
        Map<String, Integer> currentAuths = null;
        try {
            AuthDaemonInternal.Iface client = authDaemonInternalConnection
                    .connect();
            currentAuths = client.getCurrentAuths();
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when get current auths from internal service");
        } finally {
            authDaemonInternalConnection.close();
        }

        if (currentAuths == null) {
            Log.error(TAG, "Could not get current auths. Filtered all services");
            return false;
        }

        int deviceAccessLevel = 0;
        if (currentAuths.containsKey(sourceDevice.getUuid())) {
            deviceAccessLevel = currentAuths.get(sourceDevice.getUuid());
        }

        // A UUID missing from the map falls back to level 0, so services needing no authentication
        // or only GUEST stay reachable.
        return isServiceWithinAccessLevel(serviceDescription, deviceAccessLevel);
    }

    /**
     * Checks that the passed in accessLevel contains neither AccessLevel LOCAL
     * nor AccessLevel HIDDEN.
     *
     * @param accessLevel
     * @return true if passed access level represents a public service. False
     *         otherwise.
     */
    public static boolean isServicePublic(int accessLevel) {
        // true when neither LOCAL nor HIDDEN is set. Any other bits, including 0, count as public.
        boolean isLocal = !ThriftEnumBitFieldUtil.containsAny(accessLevel,
                new AccessLevel[] { AccessLevel.LOCAL, AccessLevel.HIDDEN });
        return isLocal;
    }

    /**
     * Checks that the passed in service description's access level contains
     * neither AccessLevel LOCAL nor AccessLevel HIDDEN.
     *
     * @param serviceDesc
     * @return true if passed access level represents a public service. False
     *         otherwise.
     */
    public static boolean isServicePublic(Description serviceDesc) {
        if (serviceDesc != null) {
            return isServicePublic(serviceDesc.getAccessLevel());
        } else {
            return false;
        }
    }

    /**
     * Checks if a service is accessible for the given access level. Returns
     * true if the service's lowest authentication level is equal to or lower
     * than the given access level, or if the given access level is 0 and the
     * service needs no authentication or only the guest level.
     *
     * @param serviceDescription
     * @param accessLevel
     * @return true if the given service is accessible at the given accessLevel
     */
    public static boolean isServiceWithinAccessLevel(
            Description serviceDescription, int accessLevel) {
        // Worked numbers: a FAMILY service (1000) is open to a device at 1337 but not at 100. A
        // device at 0 still gets services whose lowest level is 0 or GUEST (100). A device at 100
        // also gets level-0 services, since 0 <= 100.
        int lowestAccess = getLowestAuthenticationLevel(serviceDescription);
        // This branch is only needed for GUEST services. A service with lowest level 0 already
        // passes the general check below for any non-negative level.
        if ((accessLevel == 0)
                && ((lowestAccess == 0) || (lowestAccess == 100))) {
            // The only case where access level wins over the supported access
            // levels.
            return true;
        } else if (lowestAccess <= accessLevel) {
            return true;
        }
        return false;
    }

    /**
     * Returns the string name corresponding to the byte array. This is the
     * opposite of {@link #getBytes(String)}.
     *
     * @param bytes
     *            bytes
     * @return the string representation of the bytes
     */
    public static String newUTF8String(byte[] bytes) {
        try {
            // Reverses getBytes. Malformed UTF-8 bytes are replaced, not rejected, because the
            // String constructor does that.
            return new String(bytes, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the string name corresponding to the device callback. This
     * method</br> has been replaced by
     * {@link #getFormattedDeviceCallback(DeviceCallback)}.
     *
     * @param deviceCB
     *            device callback of interest.
     * @return string name corresponding to the device callback.
     */
    @Deprecated
    public static String printDeviceCallback(DeviceCallback deviceCB) {
        return getFormattedDeviceCallback(deviceCB);
    }

    /**
     * Returns the string name corresponding to the device UUID. This method has
     * been replaced by {@link #getFormattedDeviceUuid(Device)}.
     *
     * @param device
     *            device in question.
     * @return device UUID corresponding to the device UUID.
     */
    @Deprecated
    public static String printDeviceUuid(Device device) {
        return getFormattedDeviceUuid(device);
    }

    /**
     * Returns the string name corresponding to the device UUID and its routes.
     * This method has been replaced by
     * {@link #getFormattedDeviceUuidAndRoutes(Device)}.
     *
     * @param device
     *            device in question.
     * @return device UUID corresponding to the device UUID and its routes.
     */
    @Deprecated
    public static String printDeviceUuidAndRoutes(Device device) {
        return getFormattedDeviceUuidAndRoutes(device);
    }

    public static Description quickDescriptionLookup(
            DescriptionFilter descFilter) {
        // The device is checked before any Registrar call, so a filter without a device fails fast
        // with an unchecked exception.
        if (descFilter.getDevice() == null) {
            throw new IllegalArgumentException(
                    "Filter must specify device for description lookup");
        }

        List<Description> descList = null;
        Connection<Registrar.Iface, Registrar.Client> regConnection = null;
        try {
            regConnection = getRegistrarConnection();
            descList = regConnection.getClient().getFilteredServices(descFilter);
        } catch (TException e) {
            Log.error(TAG,
                    "Failed to get Registrar Connection in description lookup",
                    e);
        } finally {
            // Guarded because getRegistrarConnection can throw before the variable is assigned.
            if (regConnection != null) {
                regConnection.close();
            }
        }

        // Returns a description only when exactly one service matches. Zero matches, several
        // matches or a Registrar failure all give null.
        if (descList != null && descList.size() == 1) {
            return descList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Refreshes the device after the device callback is created. </br> The
     * refreshed device is then put into the device callback.
     *
     * @param deviceCallback
     *            device callback in question.
     */
    public static void refreshDeviceInCallback(DeviceCallback deviceCallback) {
        // deviceCallback and its device must be non-null. If the Registrar has no entry or cannot
        // be reached, getDevice returns null and the old device is kept.
        Device device = WhisperLinkUtil.getDevice(deviceCallback.device
                .getUuid());
        if (device == null) {
            Log.debug(TAG, "Cannot refresh device "
                    + getFormattedDeviceUuid(deviceCallback.device)
                    + " as it is not present in Registrar.");
        } else {
            deviceCallback.setDevice(device);
        }
    }

    /**
     * Removes a registrar for change in registrar.
     *
     * @param callback
     *            the callback invoked on registrar change.
     * @throws TException
     *             if a TException is encountered
     */
    public static void removeRegistrarCallback(DeviceCallback callback)
            throws TException {
        Log.debug(TAG, "removing registrar callback");
        Connection<Registrar.Iface, Registrar.Client> regServiceConnection = new Connection<Registrar.Iface, Registrar.Client>(
                getRegistrarServiceDescription(), new Registrar.Client.Factory());
        try {
            Registrar.Iface connection = regServiceConnection.connect();
            Log.debug(TAG, "connected to registrar");
            connection.removeRegistrarListener(callback);
        } finally {
            regServiceConnection.close();
        }
    }

    public static void revokeAuthenticationTokens(Device device)
            throws TTransportException {
        // This description grants AccessLevel.ALL, while getAuthDaemonInternalDescription uses
        // LOCAL, so the two are not interchangeable.
        Description targetService = new Description();
        targetService.sid = "amzn.auth.in";
        targetService.accessLevel = AccessLevel.ALL.getValue();

        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> authDaemonInternalConnection = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                WhisperLinkUtil.getLocalDevice(false), targetService,
                new AuthDaemonInternal.Client.Factory());
        try {
            AuthDaemonInternal.Iface client = authDaemonInternalConnection
                    .connect();
            // false means there was no token for this UUID, which is logged and not treated as an
            // error.
            if (client.revokeToken(device.getUuid())) {
                Log.debug(TAG, "Successfully revoked token for device: "
                        + getFormattedDeviceUuid(device));
            } else {
                Log.debug(TAG, "No token to remove for: "
                        + getFormattedDeviceUuid(device));
            }
        } catch (TException e) {
            // Every TException from connect or revokeToken is rethrown as a TTransportException,
            // so callers handle a single exception type.
            throw new TTransportException(e);
        } finally {
            authDaemonInternalConnection.close();
        }
    }

    /**
     * Checks if the passed service's access level requires it to sign the
     * handshake data when using Amazon key.
     *
     * @param serviceDesc
     *            the service to check.
     * @return true if the service access level requires signing.
     */
    public static boolean serviceRequiresAmazonSigning(Description serviceDesc) {
        // serviceDesc must be non-null. The result depends only on the AMAZON bit.
        int accessLevel = serviceDesc.getAccessLevel();
        return ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.AMAZON);
    }

    /**
     * Checks if the passed service access level requires authentication.
     *
     * @param serviceAccessLevel
     *            the access level of the service in question.
     * @return true if the service requires authentication, false otherwise
     */
    public static boolean serviceRequiresAuthentication(int serviceAccessLevel) {
        // GUEST counts as requiring authentication, even though isServiceWithinAccessLevel lets
        // level 0 reach GUEST services.
        boolean authRequired = ThriftEnumBitFieldUtil.containsAny(
                serviceAccessLevel, new AccessLevel[] { AccessLevel.FAMILY,
                        AccessLevel.ACCOUNT, AccessLevel.GUEST });
        return authRequired;
    }

    /**
     * Checks if the passed service's flags require it to receive connection
     * information when passed a callback.
     *
     * @param serviceFlags
     *            the flags of the service.
     * @return true if the service flags require connection information.
     */
    public static boolean serviceRequiresConnInfo(int serviceFlags) {
        return ThriftEnumBitFieldUtil.contains(serviceFlags,
                Flags.REQUIRE_DEVICE_CONN_INFO);
    }

    /**
     * Checks if the passed service's security level requires it to encrypt the
     * channel.
     *
     * @param serviceDesc
     *            the service to check.
     * @return true if the service security level requires encryption.
     */
    public static boolean serviceRequiresEncryption(Description serviceDesc) {
        int security = serviceDesc.getSecurity();
        return ThriftEnumBitFieldUtil.contains(security,
                Security.SERVICE_ENCRYPTION);
    }

    /**
     * Checks if the passed service security requires internal encryption.
     *
     * @param security
     *            the security of the service.
     * @return true if the security contains internal encryption.
     */
    public static boolean serviceRequiresInternalEncryption(int security) {
        return ThriftEnumBitFieldUtil.contains(security,
                Security.INTERNAL_ENCRYPTION);
    }

    /**
     * Checks if the passed service's security level requires it to verify its
     * identity.
     *
     * @param serviceDesc
     *            the service to check.
     * @return true if the service security level requires verification.
     */
    public static boolean serviceRequiresVerification(Description serviceDesc) {
        int security = serviceDesc.getSecurity();
        return ThriftEnumBitFieldUtil.contains(security, Security.VERIFIED);
    }

    /**
     * Returns the comma separated string of supported protocols
     *
     * @return the supported protocols with comma separated string
     */
    public static String supportedProtocolsCSV() {
        // Must list the same codes that isProtocolSupported accepts.
        return "bp" + "," + "cp" + "," + "jp";
    }

    public static String truncateAppData(String appData, String tag) {
        // Null and empty values come back unchanged. The limit counts UTF-16 chars, not bytes, so
        // 1500 chars are cut to the first 1024.
        if (!StringUtil.isEmpty(appData)) {
            if (appData.length() > APP_DATA_MAX_LENGTH) {
                Log.warning(tag, String.format(
                        "AppData too long, truncating to supported length %d",
                        APP_DATA_MAX_LENGTH));
                appData = appData.substring(0, APP_DATA_MAX_LENGTH);
            }
        }
        return appData;
    }

    /**
     * Verifies connectivity via a call to the registrar
     *
     */
    public static void verifyConnectivity(List<Device> devices) {
        Connection<Registrar.Iface, Registrar.Client> regConn = null;
        try {
            regConn = getRegistrarConnection();
            // The connection is already open from getRegistrarConnection(), and this call asks it
            // for the client again.
            Registrar.Iface client = regConn.connect();
            client.verifyConnectivity(devices);
        } catch (TException e) {
            Log.error(TAG, "Could not connect to Registrar", e);
        } finally {
            // Guarded for the same reason. Connection failures are logged here, not thrown.
            if (regConn != null) {
                regConn.close();
            }
        }
    }

    /**
     * Make a whisperlink consumer initialization call to registrar.
     *
     */
    public static void whisperlinkConsumerInit(String whisperlinkInterfaceId) {
        // An empty or null id is a silent no-op.
        if (StringUtil.isEmpty(whisperlinkInterfaceId)) {
            return;
        }

        Connection<Registrar.Iface, Registrar.Client> regConn = null;
        try {
            regConn = getRegistrarConnection();
            Registrar.Iface client = regConn.getClient();
            client.whisperlinkConsumerInit(whisperlinkInterfaceId);
        } catch (TException e) {
            Log.error(TAG,
                    "Exception when initializing whisperlink consumer :"
                            + whisperlinkInterfaceId, e);
        } finally {
            // Errors from the init call are logged and swallowed. The connection is closed either
            // way.
            if (regConn != null) {
                regConn.close();
            }
        }
    }
}
