/*
 * Wraps another Thrift transport and runs a text handshake on it before passing payload bytes
 * through. A client sends a "POST /whisperlink HTTP/1.0" request whose name:value lines describe
 * the calling device, the target service, the protocol, a token and connection data; a server
 * parses those lines, checks authorization and answers with an HTTP/1.0 status line and its own
 * headers. The client sends its request in open() and reads the reply lazily on its first read,
 * while the server reads and validates in open() but sends its reply lazily on its first write or
 * flush, so setResponseCode and setResponseHeader still take effect until then. Outgoing payload
 * collects in a fixed buffer that goes to the delegate when full or on flush. isConnected,
 * firstRead and firstWrite are the shared state that puts these steps in order.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.memory.TWpMemoryTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.TTransport;

/**
 * Every handshake string and payload byte goes through the delegate from the layered base. The
 * constructor fixes whether an instance acts as client or server (isClient), and both sides share
 * the same methods, taking different branches inside them.
 */
public class TWhisperLinkTransport extends TLayeredTransport {
    private static final String TAG = "TWhisperLinkTransport";
    public static final String HEADER_VALUE_UNKNOWNPROTOCOL = "UNKNOWN-PROTOCOL";

    /**
     * The request line is HTTP_CMD_PREFIX followed by HTTP_CMD_VERSION, and a reply starts with
     * HTTP_TYPE_PREFIX and HTTP_VERSION. Header names must match exactly, because parseHeaders
     * keeps keys as written and the map lookups are case-sensitive.
     */
    public static final String HTTP_CMD_PREFIX = "POST /whisperlink ";
    public static final String HTTP_TYPE_PREFIX = "HTTP/";
    public static final String HTTP_CMD_VERSION = "HTTP/1.0";
    public static final String HTTP_VERSION = "1.0";
    public static final String HTTP_HEADER_SERVICE_UUID = "x-amzn-svc-uuid";
    public static final String HTTP_HEADER_SERVICE_NAME = "x-amzn-svc-name";
    public static final String HTTP_HEADER_SERVICE_VERSION = "x-amzn-svc-version";
    public static final String HTTP_HEADER_DEVICE_UUID = "x-amzn-dev-uuid";
    public static final String HTTP_HEADER_DEVICE_NAME = "x-amzn-dev-name";
    public static final String HTTP_HEADER_DEVICE_TYPE = "x-amzn-dev-type";
    public static final String HTTP_HEADER_CHANNEL_ID = "x-amzn-channel";
    public static final String HTTP_HEADER_ASSOCIATED_TRANSPORT_ID = "x-amzn-assoc-trans-id";
    public static final String HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO = "x-amzn-assoc-trans-port";
    public static final String HTTP_HEADER_REMOTE_PUBLIC_KEY = "x-amzn-rem-pub-key";
    public static final String HTTP_HEADER_LOCAL_PUBLIC_KEY = "x-amzn-loc-pub-key";
    public static final String HTTP_HEADER_AMAZON_DEVICE_TYPE = "x-amzn-amzn-dev-type";

    /**
     * Status codes sent in the reply line; on the client, getWPTExceptionByErrorCode turns the
     * failing ones into WPTException codes.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final int HTTP_SERVER_BUSY = 503;
    public static final int HTTP_WP_CORE_BUSY = 504;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_NO_CALLER_DEVICE = 505;
    /**
     * Marks that no status has been chosen yet; checkAndWrite replaces it with 200 when the server
     * reply is sent.
     */
    public static final int HTTP_RESPONSE_NOT_SET = -1;

    /**
     * Connection-info headers. The server reads them into servicesHash, connectionMetadata,
     * accountHint and amazonDeviceType, which assembleDeviceFromHeader later uses to build the
     * caller's device.
     */
    public static final String HTTP_HEADER_CONNECTION_VERSION = "x-amzn-connection-version";
    public static final String HTTP_HEADER_CONNECTION_METADATA = "x-amzn-connection-metadata";
    public static final String HTTP_HEADER_SERVICES_HASH = "x-amzn-svc-hash";
    public static final String HTTP_HEADER_ACCOUNT_HINT = "x-amzn-account-hint";
    public static final String HTTP_HEADER_SERVICE_PROTOCOL = "x-amzn-protocol";
    public static final String HTTP_HEADER_SUPPORTED_PROTOCOLS = "x-amzn-avail-prots";
    public static final String HTTP_HEADER_DEVICE_ACCESS_TOKEN = "x-amzn-dev-token";
    public static final String HTTP_HEADER_DEVICE_ACCESS_NONCE = "x-amzn-dev-nonce";
    public static final String HTTP_HEADER_DEVICE_ACCESS_DATA = "x-amzn-dev-veri-data";
    /**
     * Carries connectionIdentifier so both ends log the same id; the server replaces its own
     * random value with the value from this header.
     */
    private static final String HTTP_HEADER_CONNECTION_ID = "x-amzn-connection-id";

    /**
     * Set only once open() has finished the handshake. isOpen requires it, so checkAndRead refuses
     * to run and close does nothing until then.
     */
    protected AtomicBoolean isConnected = new AtomicBoolean();
    /**
     * States of the parseHeaders scanner: before a key, inside a key, before a value, inside a
     * value, and waiting for the LF that ends a line.
     */
    private static final int KEY_START = 0;
    private static final int KEY_BODY = 1;
    private static final int VAL_START = 2;
    private static final int VAL_BODY = 3;
    private static final int END = 4;

    /**
     * Initial capacity of the server's header map; a request with more headers simply grows the
     * map.
     */
    private static final int NUMBER_OF_HEADER_ITEMS = 10;

    /**
     * Service version used when a request carries no version header; a client sends the same -1
     * when built without a version.
     */
    private static final short DEFAULT_SERVICE_VERSION = -1;

    /**
     * connectionIdentifier starts as a random number from 0 to 8191, so ids can repeat between
     * connections. The shared Random is only used to make these ids.
     */
    private static final int MAX_RANDOM_NUMBER = 8192;
    private static Random randomNumberGenerator = new Random();

    /**
     * Id of a second transport bound to this connection. A client sends it in the request, and if
     * the server answers with connection info, checkAndRead looks up associatedTransport; a server
     * takes the id from the request header.
     */
    protected String associatedTransportId;
    protected TTransport associatedTransport;

    protected String serviceID;
    protected String serviceName;
    protected short serviceVersion;
    /**
     * Protocol built over this transport from clientProtocolString; null means not built yet, and
     * getClientProtocol creates it on demand.
     */
    protected TProtocol clientProtocol;
    protected String clientProtocolString;
    protected String uuid;
    protected String friendlyName;
    protected String deviceType;

    /**
     * Chooses the handshake branch: true sends the request and reads the reply, false reads the
     * request and writes the reply.
     */
    protected boolean isClient;
    /**
     * Server-side hook that serverOpenResponse asks whether to accept the caller; when it is null,
     * every request that passed validation is accepted.
     */
    protected WhisperLinkConnHandler handler;
    /**
     * Called with the delegate once open() completes the handshake.
     */
    protected HandshakeCompleteHandler handshakeDoneHandler;
    protected String channel;
    /**
     * firstRead guards the one-time parse of the server reply on a client, and firstWrite the
     * one-time sending of the reply on a server. serverOpenResponse clears firstRead itself,
     * because the request was already consumed there.
     */
    protected boolean firstRead;
    protected boolean firstWrite;

    /**
     * On a client, headers parsed from the server reply; on a server, headers to send with the
     * reply. Null until first needed.
     */
    protected HashMap<String, String> responseHeaders;
    /**
     * Request text built by initHeaders and sent by clientOpenRequest.
     */
    protected StringBuilder headers;
    /**
     * Guards writeBuffer and writeBufferPosition. write and writeBufferToDelegate both take it;
     * Java monitors are reentrant, so the nested use inside write does not block.
     */
    private final Object writeBufferLock = new Object();
    protected String error;
    /**
     * On a client, the status read from the reply; on a server, the status to send, which
     * checkAndWrite writes once.
     */
    protected int responseCode;
    /**
     * Authorization level of the caller, found by validateHeaders on a server. It is also returned
     * as the level when getAuthResultFromAuthToken short-circuits on a copied token.
     */
    protected int currentAuthLevel;
    /**
     * Whether the delegate carries encrypted traffic; setPublicKeys() returns without doing
     * anything otherwise.
     */
    protected boolean underlyingEncrypted;
    /**
     * When true, the constructor drops the given auth token, and values may later be overwritten
     * by a request's headers or by writeConnectionHeaders. When false, they stay as constructed.
     */
    protected boolean canChangeConnectionValues;
    /**
     * Token a client sends in initHeaders. On a server, it is replaced by the token from the
     * request before being checked.
     */
    protected AuthToken authToken;

    /**
     * Size of writeBuffer. Smaller writes are gathered up to this many bytes before going to the
     * delegate; larger ones go straight through.
     */
    private static final int MAX_BUFFER_SIZE = 1470;

    /**
     * The public keys are kept only as a pair: initHeaders sends them, and serverOpenResponse
     * stores them, only when both are non-empty.
     */
    protected String localPublicKey;
    protected String remotePublicKey;
    /**
     * Bytes in writeBuffer from 0 up to writeBufferPosition are pending; they reach the delegate
     * on overflow or on flush.
     */
    protected byte writeBuffer[];
    protected int writeBufferPosition;

    /**
     * Id shown in log lines for this connection. It is random on creation and is overwritten on a
     * server by the request header (possibly with null) and by writeConnectionHeaders.
     */
    protected String connectionIdentifier;
    protected String servicesHash;

    /**
     * Sent as the connection-version header. On a server, a value that does not parse clears the
     * four connection-info fields that arrived with it.
     */
    protected int connectionInfoVersion;

    protected String connectionMetadata;

    protected String accountHint;

    protected String amazonDeviceType;

    /**
     * When deviceFromHeader is set using assembleDeviceFromHeader()
     * both uuid and friendly name should be set.
     */
    protected Device deviceFromHeader;

    /**
     * Server-side transport: no service or device values yet and isClient false. These values come
     * from the request in serverOpenResponse.
     */
    public TWhisperLinkTransport(TTransport delegate,
                                 WhisperLinkConnHandler handler, String channel, boolean allowValueChanges,
                                 boolean underlyingEncrypted) {
        this(delegate, null, null, null, (short) -1, null, null, null, null,
                false, handler, null, channel, null, allowValueChanges,
                underlyingEncrypted, null, 0, null, null, null);
    }

    /**
     * Client-side transport for the service in description. Service id, name and version come from
     * the description, isClient is true and value changes are not allowed, so authToken is kept
     * and sent.
     */
    public TWhisperLinkTransport(TTransport transport, String associatedTransportId,
                                 Description description, String clientToken, String clientName,
                                 String deviceType, AuthToken authToken, String channel,
                                 String clientProtocolString, boolean underlyingEncrypted, String servicesHash,
                                 int connInfoVersion, String connMetadata, String accountHint, String amazonDeviceType) {
        this(transport, associatedTransportId, description.sid, description.friendlyName,
                description.version, clientToken, clientName, deviceType, authToken, true,
                null, null, channel, clientProtocolString, false, underlyingEncrypted,
                servicesHash, connInfoVersion, connMetadata, accountHint, amazonDeviceType);
    }

    /**
     * Stores the connection values and resets the handshake state: both first-use flags set, not
     * connected, status not set, an empty write buffer and a fresh random connection id.
     */
    public TWhisperLinkTransport(TTransport delegate, String associatedTransportId,
                                 String sid, String serviceName, short version, String clientToken,
                                 String clientName, String deviceType, AuthToken authToken, boolean isClient,
                                 WhisperLinkConnHandler handler, HandshakeCompleteHandler handshakeDoneHandler,
                                 String channel, String clientProtocolString,
                                 boolean allowValueChanges, boolean underlyingEncrypted, String servicesHash,
                                 int connInfoVersion, String connMetadata, String accountHint, String amazonDeviceType) {
        super(delegate);
        this.associatedTransportId = associatedTransportId;
        this.serviceID = sid;
        this.serviceName = serviceName;
        this.serviceVersion = version;
        this.clientProtocolString = clientProtocolString;
        this.clientProtocol = null;
        uuid = clientToken;
        friendlyName = clientName;
        this.deviceType = deviceType;
        this.delegate = delegate;
        this.isClient = isClient;
        this.handler = handler;
        this.handshakeDoneHandler = handshakeDoneHandler;
        this.channel = channel;
        firstRead = true;
        firstWrite = true;
        responseHeaders = null;
        headers = null;
        isConnected.set(false);
        responseCode = HTTP_RESPONSE_NOT_SET;
        currentAuthLevel = 0;
        this.underlyingEncrypted = underlyingEncrypted;

        // Allowing changes drops the given token; a token then comes only from the request headers
        // or from writeConnectionHeaders.
        if (allowValueChanges) {
            canChangeConnectionValues = true;
            this.authToken = null;
        } else {
            canChangeConnectionValues = false;
            this.authToken = authToken;
        }
        writeBuffer = new byte[MAX_BUFFER_SIZE];
        writeBufferPosition = 0;

        connectionIdentifier = Integer.toString(randomNumberGenerator.nextInt(MAX_RANDOM_NUMBER));
        this.servicesHash = servicesHash;
        this.connectionInfoVersion = connInfoVersion;
        this.connectionMetadata = connMetadata;
        this.accountHint = accountHint;
        this.amazonDeviceType = amazonDeviceType;
        this.deviceFromHeader= null;
    }

    /**
     * Appends one "name:value" line ending in CRLF. A null value is left out. A value that contains
     * CRLF is logged and left out, because it would end the header line early and start another
     * one.
     */
    private void appendHeader(StringBuilder sb, String headerName,
                              String headerValue) {
        if (headerValue == null) {
            return;
        }
        if (headerValue.contains("\r\n")) {
            Log.error(
                    TAG,
                    "Attempted inserting invalid header (contains CRLF)- "
                            + headerName + ":" + headerValue);
            return;
        }
        sb.append(headerName);
        sb.append(":");
        sb.append(headerValue);
        sb.append("\r\n");
    }

    /**
     * Assembles a device from the connection parameters
     */
    private void assembleDeviceFromHeader() {
        // A null uuid is refused with IllegalStateException before anything is stored, so a later
        // call can still build the device.
        if (uuid == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
        }

        Device device = new Device();
        // The field is set before the device is filled in. An early return below therefore leaves
        // a device that holds only uuid, account hint and friendly name, and getDeviceFromHeader
        // keeps returning that device without rebuilding it.
        this.deviceFromHeader = device;

        device.setUuid(uuid);
        device.setAccountHint(this.accountHint);
        device.setFriendlyName(this.friendlyName);

        // An empty services hash ends the build here. On a server, the hash is also cleared when
        // the connection-version header does not parse.
        if (StringUtil.isEmpty(servicesHash)) {
            Log.debug(TAG, "Connection from an older device. Cannot assemble device from header");
            return;
        }

        /*
         * Write routes.
         */
        TExternalCommunicationChannelFactory extComm = PlatformManager
                .getPlatformManager().getExternalChannel(channel);

        // Routes are set only when a factory exists for the channel. The map then has one entry
        // keyed by channel if the connection metadata yields a route, and is empty otherwise.
        if (extComm != null) {
            Route route = extComm.getRouteFromConnectionMetadata(
                    this.connectionMetadata, this.delegate);
            Map<String, Route> routeMap = new HashMap<>();
            if (route != null) {
                routeMap.put(channel, route);
            }
            device.setRoutes(routeMap);
        }

        // getDevicType parses deviceType as an int, so a missing or non-numeric type throws
        // NumberFormatException here, after deviceFromHeader is already set.
        device.setDeviceType(getDevicType());
        ExtendedInfo extInfo = new ExtendedInfo();
        device.setExInfo(extInfo);
        // Set dictionary in ExtendedInfo
        Dictionary dictionary = new Dictionary();
        extInfo.setCapabilities(dictionary);
        // The entries map is created here and then receives the device-type entry, which is stored
        // even when amazonDeviceType is null.
        dictionary.setEntries(new HashMap());
        // Set amazonDeviceType
        extInfo.getCapabilities().putToEntries(
                "dev.amazon.device.type", this.amazonDeviceType);
    }


    /**
     * Parses the server reply the first time a client reads or asks for the response code; later
     * calls only check that the transport is open. Checked TExceptions escape through sneakyThrow,
     * so callers can receive them although none is declared.
     */
    private void checkAndRead() {
        try {
            // Type 1 is NOT_OPEN in Thrift's TTransportException. Because isOpen needs
            // isConnected, open() must set that flag before calling this method.
            if (!isOpen()) {
                throw new TTransportException(1);
            }
            if (firstRead) {
                // Cleared before parsing, so a failed parse is not retried; later reads go
                // straight to the delegate.
                firstRead = false;
                if (isClient) {
                    responseHeaders = new HashMap<String, String>();
                    responseCode = doFirstRead(responseHeaders);
                    // Any status other than 200 becomes a WPTException; for example, 503 gives
                    // code 1002 and 404 gives 1003.
                    if (responseCode != HTTP_OK) {
                        throw getWPTExceptionByErrorCode(responseCode);
                    }
                    // Only a client that asked for an associated transport looks for the server's
                    // connection info, which serverOpenResponse sends when the server's open
                    // transport has some.
                    if (associatedTransportId != null) {
                        String info = responseHeaders.get(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO);
                        if (!StringUtil.isEmpty(info)) {
                            associatedTransport =
                                    TTransportManager.getTransportManager().getTransport(associatedTransportId, info);
                            Log.info(TAG, "Response associated transport info :" + info +
                                    ". Associated transport :" + associatedTransport);
                        }
                    }
                }
            }
        } catch (TException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the whole reply as one string and returns its status code, filling headers from the
     * lines after the status line. It returns 400 when the text is not an HTTP reply or the code
     * cannot be read, and throws 604 when the status line has no CRLF.
     */
    private int doFirstRead(HashMap<String, String> headers) throws TTransportException {
        String s = null;
        try {
            s = readResponseHeaders();
        } catch (TWPProtocolException e) {
            Log.error(TAG, "Failed reading response header in HTTP. First byte: " + (int) e.firstByte);
            throw new TTransportException(e);
        } catch (WPTException e) {
            throw e;
        } catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(e);
        }
        if (!s.startsWith(HTTP_TYPE_PREFIX)) {
            return HTTP_BAD_REQUEST;
        }
        int responseCode = HTTP_BAD_REQUEST;
        // Index 5 is just past HTTP/. For "HTTP/1.0 200 OK" followed by CRLF, the first space is
        // at 8, so the code starts at 9 and ends at the space at 12, giving 200.
        int idx = s.indexOf(0x20, 5);
        if (idx != -1) {
            int idx2 = idx + 1;
            for (int i = idx2; i < s.length(); i++) {
                char c = s.charAt(i);
                // The code ends at a space, CR or LF. If none follows it, the loop ends and
                // responseCode stays 400.
                if (c == 0x20 || c == 0x0d || c == 0x0a) {
                    try {
                        int v = Integer.parseInt(s.substring(idx2, i));
                        // -1 equals HTTP_RESPONSE_NOT_SET; it is logged and ignored, which leaves
                        // 400.
                        if (v == -1) {
                            Log.error(TAG,
                                    "Invalid response code in response header.");
                        } else {
                            responseCode = v;
                        }
                    } catch (NumberFormatException e) {
                        Log.error(TAG,
                                "Failed to parse int!! :" + s.substring(idx2, i));
                        // A non-numeric code returns 400 at once, without reading the headers.
                        return HTTP_BAD_REQUEST;
                    }
                    break;
                }
            }
            // Headers start after the first CRLF following the space; a reply with no CRLF there
            // is rejected with 604.
            int endOfLine = s.indexOf("\r\n", idx);
            if (endOfLine == -1) {
                throw new WPTException(
                        604,
                        "Invalid header format.");
            }
            idx = endOfLine + 2;
            parseHeaders(headers, idx, s);
        } else {
            responseCode = HTTP_BAD_REQUEST;
        }
        return responseCode;
    }

    /**
     * Asks the auth daemon about the token and returns the caller's highest level. It throws
     * AuthorizationException when the result is null or not SUCCESS, after possibly writing a 401
     * or 505 reply.
     */
    private int getAuthLevelFromAuthToken(String serviceId, String uuid,
            short version, String tokenData, String nonce, String hash)
            throws WPTException, AuthorizationException {
        AuthResult result = getAuthResultFromAuthToken(serviceId, uuid,
                version, tokenData, nonce, hash);

        // Check the authentication result
        checkAuthenticationResultAndThrow(result);
        // If there were no errors, return the auth level
        return result.currentHighLevel;
    }

    /**
     * Asks the delegate, which must implement AuthenticationFeature, for the caller's level; any
     * other delegate gets IllegalArgumentException. validateHeaders only reaches this after
     * isAuthenticationDelegated has returned true.
     */
    private int getAuthLevelFromTransport(String uuid, String serviceId,
            short version) throws AuthorizationException {

        AuthResult result = null;
        if (delegate instanceof AuthenticationFeature) {
            AuthenticationFeature authTransport = (AuthenticationFeature) delegate;
            result = authTransport.getAuthenticationLevel(uuid, serviceId,
                    version);
        } else {
            throw new IllegalArgumentException(
                    "Delegate is not a TAuthenticatedTransport.");
        }

        AuthResultCode resultCode = null;
        if (result != null) {
            resultCode = result.result;
        }
        // Failures are only logged here and then handled by checkAuthenticationResultAndThrow,
        // which also covers a null result. As a result, currentHighLevel is read only from a
        // successful result.
        if (resultCode != null && resultCode != AuthResultCode.SUCCESS) {
            Log.warning(
                    TAG,
                    "getAuthLevelFromTransport result: "
                            + (result != null ? result.result.getValue() : "null"));
        }
        // Check the authentication result
        checkAuthenticationResultAndThrow(result);

        return result.currentHighLevel;
    }

    /**
     * Builds the token to check and asks the local AuthDaemonInternal service about it. With both
     * token data and nonce, the field authToken is replaced by a new token, and a nonce that does
     * not parse as a long lets NumberFormatException escape. Without them, an existing token on a
     * transport that allows value changes is accepted at once at currentAuthLevel; otherwise the
     * stored token, possibly null, is sent to the daemon.
     */
    private AuthResult getAuthResultFromAuthToken(String serviceId,
            String uuid, short version, String tokenData, String nonce,
            String hash) throws WPTException{
        AuthResult result = null;
        if (tokenData != null && nonce != null) {
            Log.debug(TAG, "Parsed token with nonce " + nonce);

            authToken = new AuthToken(tokenData, Long.parseLong(nonce));
            // Verified data is attached only when the hash header is non-empty.
            if (!StringUtil.isEmpty(hash)) {
                authToken.setVerifiedData(hash);
            }
        } else {
            if (authToken != null && canChangeConnectionValues) {
                return new AuthResult(AuthResultCode.SUCCESS,
                        currentAuthLevel);
            }
        }

        // Create an internal service to get the auth result
        Description des = WhisperLinkUtil.getAuthDaemonInternalDescription();
        // A new connection to the daemon is made for every check and closed in finally, whether or
        // not checkToken succeeds; any TException becomes WPTException 1000.
        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> connection = new Connection<>(
                WhisperLinkUtil.getLocalDevice(false), des,
                new AuthDaemonInternal.Client.Factory());
        try {
            result = connection.connect()
                    .checkToken(authToken, serviceId, uuid, version);
        } catch (TException e){
            throw new WPTException(1000, e);
        } finally {
            connection.close();
        }

        AuthResultCode resultCode = null;
        if (result != null) {
            resultCode = result.result;
        }
        // Failing codes are only logged here; the caller decides whether to throw.
        if (resultCode != null && resultCode != AuthResultCode.SUCCESS) {
            Log.warning(
                    TAG,
                    "Token validation result: "
                            + (result != null ? result.result.getValue() : "null"));

        }
        return result;
    }

    /**
     * Null and "bp" both mean the default protocol. Any other name goes through
     * convertStringToProtocol, which can return null for a name it does not know.
     */
    private TProtocol getClientProtocol(TTransport tp) {
        TProtocol protocol = null;
        if (clientProtocolString != null
                && !"bp".equals(clientProtocolString)) {
            protocol = WhisperLinkUtil.convertStringToProtocol(
                    clientProtocolString, tp);
        } else {
            protocol = WhisperLinkUtil.getDefaultProtocol(tp);
        }

        return protocol;
    }

    /**
     * Any status not listed below, including 414 and 200, keeps the default code -1. For example,
     * 401 yields 1005, the same code open() uses on the server side for a failed authorization.
     */
    public static WPTException getWPTExceptionByErrorCode(int errorCode) {
        WPTException exception = new WPTException(
                -1,
                "Unknown error returned from server");
        if (errorCode == HTTP_BAD_REQUEST) {
            exception = new WPTException(
                    650,
                    "Sever unable to parse connection request");
        } else if (errorCode == HTTP_NOT_IMPLEMENTED) {
            exception = new WPTException(
                    605,
                    "Server unable to use specified connection protocols");
        } else if (errorCode == HTTP_SERVER_BUSY) {
            exception = new WPTException(
                    1002,
                    "Server busy. Doesn't accept new connections");
        } else if (errorCode == HTTP_WP_CORE_BUSY) {
            exception = new WPTException(1001,
                    "WP Core busy. Doesn't accept new connections");
        } else if (errorCode == HTTP_NOT_FOUND) {
            exception = new WPTException(
                    1003,
                    "Remote service can't be found or started.");
        } else if (errorCode == HTTP_INTERNAL_ERROR) {
            exception = new WPTException(
                    1004,
                    "Remote service internal error");
        } else if (errorCode == HTTP_UNAUTHORIZED) {
            exception = new WPTException(
                    1005,
                    "Remote device authentication error");
        } else if (errorCode == HTTP_NO_CALLER_DEVICE) {
            exception = new WPTException(
                    1008,
                    "Caller device can't be found on remote device");
        }
        return exception;
    }

    /**
     * Builds the request: the line POST /whisperlink HTTP/1.0, one name:value line per non-null
     * value, and an empty line that ends the block. The server reads the whole block as one string
     * and fills a map, so the order of the lines does not matter to it.
     */
    private void initHeaders() {
        headers = new StringBuilder();
        headers.append(HTTP_CMD_PREFIX);
        headers.append(HTTP_CMD_VERSION);
        headers.append("\r\n");

        appendHeader(headers, HTTP_HEADER_DEVICE_UUID, uuid);
        appendHeader(headers, HTTP_HEADER_DEVICE_NAME, friendlyName);
        appendHeader(headers, HTTP_HEADER_DEVICE_TYPE, deviceType);

        appendHeader(headers, HTTP_HEADER_SERVICE_UUID, serviceID);
        appendHeader(headers, HTTP_HEADER_SERVICE_NAME, serviceName);
        // The version line is always present; -1 stands for no specific version, matching the
        // server's default when the header is missing.
        appendHeader(headers, HTTP_HEADER_SERVICE_VERSION,
                Short.toString(serviceVersion));

        // No protocol header is sent for the default protocol; a server that receives no protocol
        // header keeps its own default.
        if (clientProtocolString != null
                && !"bp".equals(clientProtocolString)) {
            appendHeader(headers, HTTP_HEADER_SERVICE_PROTOCOL,
                    clientProtocolString);
        }

        // The hashed secret and the nonce travel as the token; the server rebuilds an AuthToken
        // from them in getAuthResultFromAuthToken.
        if (authToken != null) {
            appendHeader(headers, HTTP_HEADER_DEVICE_ACCESS_TOKEN,
                    authToken.hashedSecret);
            appendHeader(headers, HTTP_HEADER_DEVICE_ACCESS_NONCE,
                    Long.toString(authToken.nonce));
            if (authToken.isSetVerifiedData()
                    && !StringUtil.isEmpty(authToken.getVerifiedData())) {
                appendHeader(headers, HTTP_HEADER_DEVICE_ACCESS_DATA,
                        authToken.getVerifiedData());
            }
        }

        if (channel != null) {
            appendHeader(headers, HTTP_HEADER_CHANNEL_ID, channel);
        }
        if (associatedTransportId != null) {
            appendHeader(headers, HTTP_HEADER_ASSOCIATED_TRANSPORT_ID, associatedTransportId);
        }
        // The keys are sent only as a pair, which is also the only form in which
        // serverOpenResponse accepts them.
        if (!StringUtil.isEmpty(localPublicKey) &&
                !StringUtil.isEmpty(remotePublicKey)) {
            appendHeader(headers, HTTP_HEADER_LOCAL_PUBLIC_KEY, localPublicKey);
            appendHeader(headers, HTTP_HEADER_REMOTE_PUBLIC_KEY, remotePublicKey);
        }
        // The connection id and connection version are always sent. appendHeader skips the
        // remaining connection-info values when they are null.
        appendHeader(headers, HTTP_HEADER_CONNECTION_ID, connectionIdentifier);
        appendHeader(headers, HTTP_HEADER_CONNECTION_VERSION, String.valueOf(connectionInfoVersion));
        appendHeader(headers, HTTP_HEADER_CONNECTION_METADATA, connectionMetadata);
        appendHeader(headers, HTTP_HEADER_SERVICES_HASH, servicesHash);
        appendHeader(headers, HTTP_HEADER_ACCOUNT_HINT, this.accountHint);
        appendHeader(headers, HTTP_HEADER_AMAZON_DEVICE_TYPE, amazonDeviceType);

        Log.info(TAG, String.format("Initiating connection to Service: %s " +
                "Connection Id: %s Channel: %s",
                serviceID, connectionIdentifier, channel));

        // This empty line marks the end of the header block.
        headers.append("\r\n");
    }

    private boolean isAuthenticationDelegated() {
        return isAuthenticationDelegated(this);
    }

    /**
     * Authentication counts as delegated when the given transport's delegate implements
     * AuthenticationFeature and reports support. writeConnectionHeaders passes the child transport
     * here, so the child's delegate is checked.
     */
    private boolean isAuthenticationDelegated(TWhisperLinkTransport transport) {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport.delegate:"
                + transport.delegate);
        return isTransportAuthenticationSupported(transport.delegate);
    }

    protected static boolean isTransportAuthenticationSupported(
            TTransport delegateTransport) {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport:"
                + delegateTransport);

        if (delegateTransport instanceof AuthenticationFeature) {
            AuthenticationFeature authTransport = (AuthenticationFeature) delegateTransport;
            if (authTransport.isAuthenticationSupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans line from idx and stores each name:value pair in headers. A key runs from the first
     * non-space to the first colon, so it keeps trailing spaces and cannot contain a colon. A
     * value skips leading spaces and runs to the next CR, so it may contain colons. A line is
     * finished only by CR followed by LF, and a duplicate name keeps the last value.
     */
    private void parseHeaders(HashMap<String, String> headers, int idx,
                              String line) {
        char c = 0;
        int state = KEY_START;
        int keyStart = -1;
        int valStart = -1;
        String key = null;
        String value = null;
        char lastC = 0;

        while (idx < line.length()) {
            lastC = c;
            c = line.charAt(idx);
            switch (state) {
                case KEY_START:
                    // Any non-space starts a key, including the CR of the final empty line. That
                    // key never finds a colon, so the scan ends without storing it.
                    if (c != 0x20) {
                        keyStart = idx;
                        state = KEY_BODY;
                    }
                    break;
                case KEY_BODY:
                    // A line without a colon does not end the key: the key runs on across the CRLF
                    // and merges with the next line's name up to its colon.
                    if (c == ':') {
                        key = line.substring(keyStart, idx);
                        state = VAL_START;
                        keyStart = -1;
                    }
                    break;
                case VAL_START:
                    // A CR right after the colon and any spaces stores an empty value.
                    if (c == 0x0d) {
                        value = "";
                        headers.put(key, value);
                        state = END;
                    } else if (c != 0x20) {
                        valStart = idx;
                        state = VAL_BODY;
                    }
                    break;
                case VAL_BODY:
                    // A value with no CR before the end of the string is never stored.
                    if (c == 0x0d) {
                        value = line.substring(valStart, idx);
                        headers.put(key, value);
                        state = END;
                    }
                    break;
                case END:
                    // Only CR followed by LF returns to reading keys; every other character on the
                    // way is ignored.
                    if (c == 0x0a && lastC == 0x0d) {
                        state = KEY_START;
                        keyStart = -1;
                    }
                    break;
                default:
                    break;
            }
            idx++;
        }
    }

    /**
     * The request travels through the header input protocol on both sides, and the reply through
     * the header output protocol (readResponseHeaders, checkAndWrite). Each string is therefore
     * read with the same protocol that wrote it.
     */
    private String readConnectionHeaders() throws TException {
        return WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate).readString();
    }

    private String readResponseHeaders() throws TException {
        return WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(delegate).readString();
    }

    /**
     * Checks the request's required ids and its version, then finds the caller's authorization
     * level, either from the delegate or from the token headers. It returns that level or throws.
     */
    private int validateHeaders(HashMap<String, String> headers)
            throws WPTException, AuthorizationException {
        String serviceId = headers.get(HTTP_HEADER_SERVICE_UUID);
        // A missing service id gives 602 and a missing device uuid gives 603; both are thrown
        // before any reply is written.
        if (serviceId == null) {
            throw new WPTException(
                    602,
                    "Invalid ServiceID in header");
        }

        String devUUID = headers.get(HTTP_HEADER_DEVICE_UUID);
        if (devUUID == null) {
            throw new WPTException(
                    603,
                    "Invalid Device UUID in header");
        }

        short version;
        if (headers.containsKey(HTTP_HEADER_SERVICE_VERSION)) {
            try {
                // A version that is not a number, or does not fit a short (such as 70000), gives
                // 601.
                version = Short.valueOf(headers.get(HTTP_HEADER_SERVICE_VERSION));
            } catch (NumberFormatException nfe) {
                throw new WPTException(
                        601,
                        "Invalid version in header");
            }
        } else {
            version = DEFAULT_SERVICE_VERSION;
        }

        String token = headers.get(HTTP_HEADER_DEVICE_ACCESS_TOKEN);
        String nonce = headers.get(HTTP_HEADER_DEVICE_ACCESS_NONCE);

        // check if there is addition verified data
        String hash = headers.get(HTTP_HEADER_DEVICE_ACCESS_DATA);

        Log.debug(TAG, "validateHeaders read auth token nonce:" + nonce + ":" + hash);
        int result;
        // With no token in the request, a delegate that supports authentication decides. Otherwise
        // the token path runs, even when the token is absent.
        if (StringUtil.isEmpty(token) && isAuthenticationDelegated()) {
            Log.debug(TAG, "validateHeaders getAuthLevelFromTransport:"
                    + devUUID + ":" + serviceId);

            result = getAuthLevelFromTransport(devUUID, serviceId, version);
        } else {
            String tempChannel = headers.get(HTTP_HEADER_CHANNEL_ID);
            // The request's channel replaces the stored one only when value changes are allowed.
            // This happens before the cloud check, so a header channel of cloud counts.
            if (!StringUtil.isEmpty(tempChannel) && canChangeConnectionValues) {
                channel = tempChannel;
            }
            Log.debug(TAG, "validateHeaders channel:" + channel + ";delegate:"
                    + delegate);
            boolean cloud = false;
            if ("cloud".equals(channel)) {
                cloud = true;
            }

            boolean isAndroidPlatform = false;
            if ("com.amazon.whisperlink.port.android.transport.TLocalSocket"
                    .equals(delegate.getClass().getName())) {
                isAndroidPlatform = true;
            }

            boolean isTestPlatform = false;
            if (delegate instanceof TWpMemoryTransport) {
                isTestPlatform = true;
            }

            boolean objectCacheTransport = false;
            if (delegate instanceof TWpObjectCacheTransport) {
                objectCacheTransport = true;
            }

            // Local sockets, memory and object cache transports carry connections
            // that originate on the local device.
            boolean internalRouteConnection = isAndroidPlatform || objectCacheTransport || isTestPlatform;

            // A cloud request arriving over a local route is first checked against the local
            // device's uuid. If that throws (the exception is logged) or does not succeed, the
            // check is repeated against the uuid in the header, which throws on failure. Only that
            // second check can write a 401 or 505 reply.
            if (internalRouteConnection && token != null && cloud) {
                Log.debug(TAG, "validateHeaders internal route for cloud, get auth level from token.");

                try {
                    // Get result using the localDevice
                    AuthResult authResult = getAuthResultFromAuthToken(
                            serviceId, WhisperLinkUtil.getLocalDeviceUUID(),
                            version, token, nonce, hash);

                    if (authResult != null
                            && AuthResultCode.SUCCESS.equals(
                            authResult.result)) {
                        Log.debug(TAG, "validateHeaders internal route for cloud, " +
                                "authentication succeeds with local uuid.");
                        return authResult.currentHighLevel;
                    }
                } catch (Exception e) {
                    Log.warning(TAG, "Exception when trying to authenticate with local uuid:" + e.getMessage());
                }

                // If authentication with the local device doesn't pass, fall back to the remote uuid
                Log.debug(TAG, "validateHeaders internal route for cloud, try authentication with remote uuid.");
                return getAuthLevelFromAuthToken(serviceId, devUUID, version, token, nonce, hash);
            }
            // For all other routes, use the UUID in the header
            result = getAuthLevelFromAuthToken(serviceId, devUUID, version, token, nonce, hash);
        }
        return result;
    }

    /**
     * Hands all pending bytes to the delegate in one write and starts a new empty buffer. Nothing
     * is written when the buffer is empty, and the delegate is not flushed.
     */
    private void writeBufferToDelegate() throws TTransportException {
        synchronized (writeBufferLock) {
            if (writeBufferPosition <= 0) {
                return;
            } else {
                delegate.write(writeBuffer, 0, writeBufferPosition);
                writeBuffer = new byte[MAX_BUFFER_SIZE];
                writeBufferPosition = 0;
            }
        }
    }

    /**
     * On a server, sends the reply status line, headers and empty line once, before any payload;
     * on a client, it only clears firstWrite. It returns false when the reply could not be written
     * because the client had gone; firstWrite is then set again so the next call retries, and
     * callers skip their own data.
     */
    public boolean checkAndWrite() {
        try {
            if (firstWrite) {
                firstWrite = false;
                if (!isClient) {
                    // The reply defaults to 200 unless a code was set earlier, for example by an
                    // authorization failure or by setResponseCode.
                    if (responseCode == HTTP_RESPONSE_NOT_SET) {
                        responseCode = HTTP_OK;
                    }

                    StringBuilder res = new StringBuilder(256);
                    res.append(HTTP_TYPE_PREFIX);
                    res.append(HTTP_VERSION);
                    res.append(' ');
                    res.append(responseCode);
                    res.append(' ');
                    // The status text is OK for 200 and Fail for every other code, as in HTTP/1.0
                    // 401 Fail.
                    res.append(responseCode == HTTP_OK ? "OK" : "Fail");
                    res.append('\r');
                    res.append('\n');

                    // Reply headers are written as stored, without the CRLF check that
                    // appendHeader applies to request headers.
                    if (responseHeaders != null && responseHeaders.size() != 0) {
                        for (Map.Entry<String, String> e : responseHeaders
                                .entrySet()) {
                            res.append(e.getKey());
                            res.append(':');
                            res.append(e.getValue());
                            res.append('\r');
                            res.append('\n');
                        }
                    }

                    res.append('\r');
                    res.append('\n');

                    try {
                        WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(delegate).writeString(res.toString());
                        delegate.flush();
                    } catch (TTransportException tTransportException) {
                        // UNKNOWN and NOT_OPEN failures are treated as a departed client and
                        // reported by returning false. Other transport errors propagate, and other
                        // TExceptions are wrapped.
                        if (tTransportException.getType() == TTransportException.UNKNOWN ||
                                tTransportException.getType() == TTransportException.NOT_OPEN) {
                            // This might be as a result of a retryable one-way communication where the client
                            // disconnected right after sending the bytes.
                            Log.info(TAG, "Unable to write accept message back to client. " +
                                    "This is a normal condition if client sent a one-way communcation and dropped the connection.");
                            firstWrite = true;
                            return false;
                        }
                        throw tTransportException;
                    } catch (TException e) {
                        throw new TTransportException(e);
                    }
                }
            }
            // Also reached on every call after the first, so later writes go straight on to
            // buffering.
            return true;
        } catch (TException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     *
     * @param authResult
     *            is the result of the authentication of the remote device
     * @throws AuthorizationException
     */
    void checkAuthenticationResultAndThrow(AuthResult authResult)
            throws AuthorizationException {
        // A null result writes no reply before throwing.
        if (authResult == null) {
            Log.metric(null, "TOKEN_VALIDATION_RESULT_NULL",
                    Log.LogHandler.Metrics.COUNTER, 1);
            Log.warning(TAG,
                    "checkToken returned null result. Responding back with UNAUTHORIZED failure.");
            throw new AuthorizationException("checkToken returns null result");
        }

        // If authentication failed, abort with an exception
        if (!AuthResultCode.SUCCESS.equals(authResult.result)) {
            // For the five codes listed below, the failure status is written to the caller before
            // throwing: 505 for UNKNOWN_DEVICE and 401 for the others. Any other failing code
            // throws without a reply. Because checkAndWrite sends the reply only once, a reply
            // written here is the one the caller sees.
            boolean writeToResponse = false;
            int errorCode = HTTP_UNAUTHORIZED;
            if (AuthResultCode.INVALID_AUTHORIZATION_RECORD
                    .equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Request used invalid token. Responding back with UNAUTHORIZED failure.");
                writeToResponse = true;
            } else if (AuthResultCode.NO_AUTHORIZATION_RECORD
                    .equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Request expected local device to have a record, it did not. Responding back with UNAUTHORIZED failure.");
                writeToResponse = true;
            } else if (AuthResultCode.NOT_AUTHORIZED
                    .equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Requesting device access level too low. Responding back with UNAUTHORIZED failure.");
                writeToResponse = true;
            } else if (AuthResultCode.INVALID_NONCE.equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.");
                writeToResponse = true;
            } else if (AuthResultCode.UNKNOWN_DEVICE
                    .equals(authResult.result)) {
                Log.warning(
                        TAG,
                        "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.");
                errorCode = HTTP_NO_CALLER_DEVICE;
                writeToResponse = true;
            }

            // One metric counter per result value, named TOKEN_VALIDATION_RESULT_ followed by the
            // code's value.
            Log.metric(null, "TOKEN_VALIDATION_RESULT_" + authResult.result.getValue(),
                    Log.LogHandler.Metrics.COUNTER, 1);

            if (writeToResponse) {
                responseCode = errorCode;
                checkAndWrite();
            }

            throw new AuthorizationException("Token invalid, error: "
                    + authResult.result.getValue());
        }
    }

    /**
     * Builds and sends the request, then flushes the delegate so the server can read it;
     * checkAndRead reads the reply later.
     */
    protected void clientOpenRequest() throws TException {
        initHeaders();
        WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate).writeString(headers.toString());
        delegate.flush();
    }

    @Override
    public void close() {
        // isOpen needs both a completed handshake and an open delegate, so a transport whose
        // handshake never finished returns here without closing anything.
        if (!isOpen()) {
            return;
        }
        try {
            // Flushing first sends any pending server reply and buffered payload before the
            // delegate is closed.
            flush();
        } catch (Exception e) {
            // Only a TTransportException is logged; anything else is unchecked and passed on.
            if (!(e instanceof TTransportException)) {
                throw (RuntimeException) e;
            }
            Log.error(TAG, "Exception when flushing", e);
        } finally {
            // The associated transport is closed before the delegate, and both are closed even
            // when flushing failed.
            if (associatedTransport != null) {
                associatedTransport.close();
            }
            delegate.close();
        }
        Log.info(TAG, String.format("Closing connection for Service: %s isClient: %s " +
                "Connection Id: %s Channel: %s", serviceID, isClient, connectionIdentifier, channel));
    }

    @Override
    public void flush() throws TTransportException {
        // When checkAndWrite reports a departed client, neither the buffer nor the delegate is
        // flushed.
        if (checkAndWrite()) {
            writeBufferToDelegate();
            delegate.flush();
        }
    }

    public TTransport getAssociatedTransport() {
        return associatedTransport;
    }

    /**
     * Builds a new protocol over the associated transport on each call, using the same protocol
     * name as the main connection; returns null when there is no associated transport.
     */
    public TProtocol getAssociatedTransportProtocol() {
        TProtocol protocol = null;
        if (associatedTransport == null) {
            return null;
        }
        protocol = getClientProtocol(associatedTransport);
        return protocol;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Built once over this transport and cached. serverOpenResponse may set it from the request,
     * and writeConnectionHeaders clears it so the next call rebuilds it.
     */
    public TProtocol getClientProtocol() {
        if (clientProtocol == null) {
            clientProtocol = getClientProtocol(this);
        }
        return clientProtocol;
    }

    public String getConnectionIdentifier() {
        return connectionIdentifier;
    }

	/**
	 * @return the deviceType
	 */
    public int getDevicType() {
        // Parses deviceType as a decimal int; a null or non-numeric type throws
        // NumberFormatException.
        return Integer.valueOf(deviceType);
    }

    /**
     * Built by assembleDeviceFromHeader on the first call and returned unchanged afterwards;
     * throws IllegalStateException while uuid is null.
     */
    public Device getDeviceFromHeader() {
        if (deviceFromHeader==null) {
            assembleDeviceFromHeader();
        }

        return deviceFromHeader;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getLocalPublicKey() {
        return localPublicKey;
    }

    @Override
    public String getPeerAppId() {
        return super.getPeerAppId();
    }

    public String getRemotePublicKey() {
        return remotePublicKey;
    }

    /**
     * Null until reply headers are stored. On a client this does not trigger reading the reply,
     * unlike getResponseCode.
     */
    public String getResponse(String headerName) {
        return responseHeaders == null ? null : responseHeaders.get(headerName);
    }

    /**
     * On a client, this may read and parse the reply and throw for a non-200 status; on a server,
     * it returns the status chosen so far.
     */
    public int getResponseCode() throws TTransportException {
        // checkAndRead MUST always be called first
        checkAndRead();
        return responseCode;
    }

    public String getService() {
        return serviceID;
    }

    public String getServicesHash() {
        return servicesHash;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean hasAssociatedTransport() {
        return associatedTransport != null;
    }

    @Override
    public boolean isOpen() {
        // True only after open() has finished the handshake and while the delegate is still open.
        return isConnected.get() && delegate.isOpen();
    }

    @Override
    public void open() {
        open(false);
    }

    /**
     * Opens the delegate unless noDelegateOpen is set or it is already open, then runs the
     * handshake for this side. On a client the reply is also read here, so a refused request makes
     * open() fail rather than the first read.
     */
    public void open(boolean noDelegateOpen) {
        try {
            if (!delegate.isOpen() && !noDelegateOpen) {
                delegate.open();
            }

            // Already connected: the handshake is not repeated, although a closed delegate may
            // have been reopened just above.
            if (isConnected.get()) {
                return;
            }

            if (isClient) {
                try {
                    clientOpenRequest();
                } catch (WPTException e) {
                    throw e;
                } catch (TException e) {
                    throw new TTransportException(e);
                }
            } else {
                try {
                    serverOpenResponse();
                } catch (AuthorizationException e) {
                    // Authorization failures become WPTException 1005, the same code a client
                    // derives from a 401 reply.
                    throw new WPTException(
                            1005, e);
                } catch (WPTException e){
                   throw e;
                } catch (TException e){
                    throw new TTransportException(e);
                }
            }

            // Must be set before checkAndRead, which refuses to run unless isOpen is true.
            isConnected.set(true);
            if (isClient) {
                checkAndRead();
                // The associated transport is opened only after the reply has named one.
                if (associatedTransport != null) {
                    associatedTransport.open();
                }
            }
            if (handshakeDoneHandler != null) {
                // The handler receives the delegate, not this transport.
                handshakeDoneHandler.handleHandshakeComplete(delegate);
            }
        } catch (TException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws TTransportException {
        // On a client, the first read consumes the server's reply before any payload bytes are
        // returned; payload reads are not buffered.
        checkAndRead();
        return delegate.read(b, off, len);
    }

    @Override
    public int readAll(byte[] b, int off, int len) throws TTransportException {
        checkAndRead();
        return delegate.readAll(b, off, len);
    }

    /**
     * Reads the request, validates it and records the caller's values, or writes a failure reply
     * and throws. Values are held in locals and copied to fields only after every check passes.
     * The exceptions are the connection id and the connection-info fields, which are set as soon
     * as they are read, and authToken and channel, which validation may change.
     */
    protected void serverOpenResponse() throws AuthorizationException,
            TTransportException {
        HashMap<String, String> headers = new HashMap<String, String>(
                NUMBER_OF_HEADER_ITEMS);

        String serviceId = null;
        String serviceName = null;
        String uuid = null;
        String friendlyName = null;
        String deviceType = null;
        String channel = null;
        String assocTransId = null;
        String remotePublicKey = null;
        String localPublicKey = null;
        String clientProtocol = null;

        String s;
        try {
            s = readConnectionHeaders();
            // The request has been consumed, so checkAndRead will not try to parse a reply on this
            // side.
            firstRead = false;
        } catch (TWPProtocolException e) {
            // An unreadable request gets a 400 reply before the exception propagates.
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(e);
        } catch (TTransportException e) {
            // A peer that closes before sending its request gives WPTException 699.
            if (e.getType() == TTransportException.END_OF_FILE) {
                throw new WPTException(
                        699,
                        "Remote side has terminated connection prematurely");
            } else {
                throw new TTransportException(e);
            }
        } catch (TException e) {
            throw new TTransportException(e);
        }

        // The request line may appear anywhere in the string. Without it, all locals stay null and
        // the request is refused with 400 below.
        int idx = s.indexOf(HTTP_CMD_PREFIX);
        if (idx != -1) {
            idx = idx + HTTP_CMD_PREFIX.length();
            if (idx != -1) {
                // Headers start after the CRLF that ends the request line; a missing CRLF gives
                // 604.
                int dataStart = s.indexOf("\r\n", idx);
                if (dataStart == -1) {
                    throw new WPTException(
                            604,
                            "Invalid header format.");
                }
                parseHeaders(headers, dataStart + 2, s);

                // The caller's id replaces the random one; it is null when the header is missing.
                connectionIdentifier = headers.get(HTTP_HEADER_CONNECTION_ID);

                Log.info(TAG, String.format("Incoming connection from Device: %s to Service: %s " +
                                " Connection Id: %s Channel: %s",
                        headers.get(HTTP_HEADER_DEVICE_UUID), headers.get(HTTP_HEADER_SERVICE_UUID),
                        connectionIdentifier, headers.get(HTTP_HEADER_CHANNEL_ID)));


                // Validation runs before the remaining headers are read, and it may write a 401 or
                // 505 reply itself.
                currentAuthLevel = validateHeaders(headers);
                serviceId = headers.get(HTTP_HEADER_SERVICE_UUID);
                serviceName = headers.get(HTTP_HEADER_SERVICE_NAME);

                // Get additional device information from the header
                String friendlyName2 = headers.get(HTTP_HEADER_DEVICE_NAME);
                String uuid2 = headers.get(HTTP_HEADER_DEVICE_UUID);
                String deviceType2 = headers.get(HTTP_HEADER_DEVICE_TYPE);
                String channel2 = headers.get(HTTP_HEADER_CHANNEL_ID);

                String localPublicKey2 = headers.get(HTTP_HEADER_LOCAL_PUBLIC_KEY);
                String remotePublicKey2 = headers.get(HTTP_HEADER_REMOTE_PUBLIC_KEY);
                String clientProtocol2 = headers.get(HTTP_HEADER_SERVICE_PROTOCOL);
                String assocTransportId = headers.get(HTTP_HEADER_ASSOCIATED_TRANSPORT_ID);
                servicesHash = headers.get(HTTP_HEADER_SERVICES_HASH);
                connectionMetadata = headers.get(HTTP_HEADER_CONNECTION_METADATA);
                accountHint = headers.get(HTTP_HEADER_ACCOUNT_HINT);
                amazonDeviceType = headers.get(HTTP_HEADER_AMAZON_DEVICE_TYPE);

                String connInfoVersion = headers.get(HTTP_HEADER_CONNECTION_VERSION);
                // A connection version that does not parse discards the four connection-info
                // values from this request; a missing one keeps the version given to the
                // constructor.
                if (connInfoVersion != null) {
                    try {
                        this.connectionInfoVersion = Integer.valueOf(connInfoVersion);
                    } catch (NumberFormatException nfe) {
                        Log.error(TAG, "Could not parse Connection Info Version. Info from this connection will not be used :" +
                                nfe.getMessage());
                        // We will not use any of the other info that we gathered.
                        servicesHash = null;
                        connectionMetadata = null;
                        accountHint = null;
                        amazonDeviceType = null;
                    }
                }

                // Use assocTransport that was sent over in headers
                assocTransId = assocTransportId;
                channel = channel2;

                // Public keys are only taken when both are present.
                if (!StringUtil.isEmpty(localPublicKey2) &&
                        !StringUtil.isEmpty(remotePublicKey2)) {
                    remotePublicKey = remotePublicKey2;
                    localPublicKey = localPublicKey2;
                }

                if (clientProtocol2 != null) {
                    clientProtocol = clientProtocol2;
                }

                // Name & UUID of the remote device.
                uuid = uuid2;
                deviceType = deviceType2;
                friendlyName = friendlyName2;
            }
        }

        // A request lacking any of service id, device name, device uuid or device type is refused
        // with 400 and WPTException 650.
        if (serviceId == null || friendlyName == null || uuid == null
                || deviceType == null) {
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new WPTException(
                    650,
                    String.format("Bad request for Connection Id: %s", connectionIdentifier));
        }

        Log.info(TAG, "Connection accepted for: sid: " + serviceId + " UUID: " + uuid
                + " Device Type: " + deviceType
                + " Connection Id: " + connectionIdentifier + " Channel: " + channel);

        int requestResult;
        // The handler's own code is not sent: any refusal becomes a 400 reply and a
        // TTransportException.
        if (handler != null) {
            requestResult = handler.handleRequest(serviceId, uuid, friendlyName,
                    deviceType);
        } else {
            requestResult = HTTP_OK;
        }
        if (requestResult != HTTP_OK) {
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(String.format("Request failed: %d " +
                    "for Connection Id: %s", requestResult, connectionIdentifier));
        }
        responseCode = HTTP_OK;
        this.serviceID = serviceId;
        this.serviceName = serviceName;
        this.uuid = uuid;
        this.friendlyName = friendlyName;
        this.deviceType = deviceType;
        associatedTransportId = assocTransId;
        // The associated transport must already be open in the transport manager. Its connection
        // info, when non-empty, goes back in the reply so the client can find it in checkAndRead.
        if (assocTransId != null) {
            TTransportManager.TTransportExtended transport = TTransportManager.getTransportManager()
                    .getOpenTransport(assocTransId);
            associatedTransport = transport.transport;
            Log.info(TAG, "Associated transport requested :" + assocTransId +
                    ". Associated transport :" + associatedTransport + ": string :" + transport.connInfo);
            if (!StringUtil.isEmpty(transport.connInfo)) {
                setResponseHeader(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO, transport.connInfo);
            }
        }
        if (clientProtocol != null) {
            clientProtocolString = clientProtocol;
            this.clientProtocol = WhisperLinkUtil.convertStringToProtocol(
                    clientProtocolString, this);
            // An unknown protocol name gets a 501 reply listing the supported protocols, and
            // WPTException 605.
            if (this.clientProtocol == null) {
                responseCode = HTTP_NOT_IMPLEMENTED;
                setResponseHeader(HTTP_HEADER_SUPPORTED_PROTOCOLS, WhisperLinkUtil.supportedProtocolsCSV());
                checkAndWrite();
                throw new WPTException(
                        605,
                        "Unsupported Protocol: " + clientProtocolString);
            }
        }
        // Channel and keys from the request replace the stored ones only when changes are allowed
        // and the values are non-empty; otherwise the constructor's channel stays.
        if (canChangeConnectionValues) {
            if (!StringUtil.isEmpty(channel)) {
                this.channel = channel;
            }
            if (!StringUtil.isEmpty(localPublicKey) && !StringUtil.isEmpty(remotePublicKey)) {
                this.localPublicKey = localPublicKey;
                this.remotePublicKey = remotePublicKey;
            }
        }
    }

    /**
     * Reads the local and remote public keys of an encrypted delegate from the channel's factory
     * and stores them. An unencrypted delegate is left unchanged, and a channel without a factory
     * gives WPTException 650.
     */
    public void setPublicKeys() throws TTransportException {
        if (!underlyingEncrypted) {
            Log.debug(TAG, "Transport attempting to set public keys but underlying not marked as SSL: " + this);
            return;
        }

        TExternalCommunicationChannelFactory factory = PlatformManager.getPlatform()
                .getExternalChannel(channel);

        if (factory == null) {
            throw new WPTException(650,
                    "Unable to create socket factory for channel " + channel);
        }
        TExternalCommunicationChannelFactory.SSLKeys keys = factory.getPublicKeys(delegate);
        setPublicKeys(keys.localPublicKey, keys.remotePublicKey);
    }

    /**
     * Both keys must be non-empty and must differ from each other, otherwise
     * IllegalArgumentException is thrown. They are sent in the next request that initHeaders
     * builds.
     */
    public void setPublicKeys(String localKey, String remoteKey) {
        if (StringUtil.isEmpty(localKey) || StringUtil.isEmpty(remoteKey)
                || localKey.equals(remoteKey)) {
            throw new IllegalArgumentException("Invalid key when setting public keys");
        }
        localPublicKey = localKey;
        remotePublicKey = remoteKey;
    }

    /**
     * Takes effect only before the server reply is sent by the first write or flush.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Same timing as setResponseCode; a later call with the same name replaces the earlier value.
     */
    public void setResponseHeader(String name, String value) {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<String, String>(1);
        }
        responseHeaders.put(name, value);
    }

    @Override
    public void write(byte[] b, int off, int len) throws TTransportException {
        // Writing while closed is only logged; the data still goes to the buffer or the delegate.
        if(!isOpen()) {
            Log.info(TAG, "Transport not open, and writing");
        }
        // When the reply could not be sent, the bytes of this call are dropped.
        if (checkAndWrite()) {
            synchronized (writeBufferLock) {
                // Chunks larger than the buffer are written directly, after the pending bytes, so
                // the order is kept.
                if (len > MAX_BUFFER_SIZE) {
                    writeBufferToDelegate();
                    delegate.write(b, off, len);
                } else {
                    // Does the new message exceed our buffer capacity?
                    if ((writeBufferPosition + len) > MAX_BUFFER_SIZE) {
                        // For example, with 1000 bytes pending and len 600, the total of 1600
                        // exceeds 1470, so the 1000 bytes are written first and the 600 start a
                        // new buffer.
                        writeBufferToDelegate();
                    }
                    System.arraycopy(b, off, writeBuffer, writeBufferPosition,
                            len);
                    writeBufferPosition = writeBufferPosition + len;
                }
            }
        }
    }

    /**
     * Copies the connection values of child into this transport, but only when value changes are
     * allowed; the protocol is rebuilt on next use. If the child's delegate supports
     * authentication and no token was copied, a token for the local route is made from the
     * service's local description; lookup or token failures are only logged.
     */
    public void writeConnectionHeaders(TWhisperLinkTransport child) {
        if (canChangeConnectionValues) {
            this.serviceID = child.serviceID;
            this.serviceName = child.serviceName;
            this.uuid = child.uuid;
            this.friendlyName = child.friendlyName;
            this.deviceType = child.deviceType;

            this.channel = child.channel;
            currentAuthLevel = child.currentAuthLevel;
            clientProtocolString = child.clientProtocolString;
            authToken = child.authToken;
            clientProtocol = null;
            localPublicKey = child.localPublicKey;
            remotePublicKey = child.remotePublicKey;

            connectionIdentifier = child.connectionIdentifier;
            connectionInfoVersion = child.connectionInfoVersion;
            connectionMetadata = child.connectionMetadata;
            servicesHash = child.servicesHash;
            accountHint = child.accountHint;
            amazonDeviceType = child.amazonDeviceType;

            // A token set here also makes getAuthResultFromAuthToken accept a later request
            // without token headers, at the copied level.
            if (isAuthenticationDelegated(child) && authToken == null) {
                try {
                    Description des = null;
                    try {
                        des = WhisperLinkUtil.quickDescriptionLookup(
                                new DescriptionFilter(serviceID,
                                        WhisperLinkUtil.getLocalDevice(false)));
                    } catch (Exception lookupError) {
                        Log.warning(TAG, "quickDescriptionLookup failed.", lookupError);
                    }
                    if (des == null) {
                        Log.error(TAG, "Skipping authToken. Failed to create " +
                                "Description during writeConnectionHeaders for service " + serviceID);
                    } else {
                        authToken = TTransportManager.getAuthTokenForInternalRoute(des);
                        Log.debug(TAG, "Set up internal route auth token");
                    }
                } catch (TTransportException e) {
                    Log.warning(TAG, "cannot generate auth token for internal route", e);
                }
            }

        } else {
            Log.error(TAG, "Attempting to change header values incorrectly.");
        }
    }

    // Rethrows a checked exception from methods that do not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the erased T lets the checked exception escape undeclared. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // sees that path end.
        throw (T) thrown;
    }
}
