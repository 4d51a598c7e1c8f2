/*
 * Holds one discovered mDNS service entry. Its avahi service name packs four fields as
 * sid:uuid:hash:sequence. compileAvahiServiceName builds that string from the parts, and
 * getInstance parses it back. Both return null when a part is empty or the sequence fails
 * AndroidMdnsUtil.hasValidSequence. Most accessors lock on the record, so the parsed fields, the
 * completed flag and the name can be read and changed from several threads. Every constructed
 * record starts with resolveState COMPLETED and completed false.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

public class AndroidMdnsRecord {
    private static final String TAG = "AndroidMdnsRecord";

    /*
     * The format of avahi service name is
     * <sid>:<uuid>:<hash>:<sequence>
     */
    private static final int SID_INDEX = 0;
    private static final int UUID_INDEX = 1;
    private static final int HASH_INDEX = 2;
    private static final int SEQUENCE_INDEX = 3;
    /**
     * getInstance rejects any name that does not split into exactly this many tokens.
     */
    private static final int FIELDS_COUNT = 4;
    public static final String DELIMITER = ":";

    public enum ResolveState { COMPLETED, NEED_RESOLVE, NEED_CONNECT }

    private String sid;
    private String uuid;
    private String hash;
    private int sequence;
    private String avahiServiceName;
    private ResolveState resolveState;
    private boolean completed;

    /**
     * Builds a bare record with only the sid set: uuid, hash and avahiServiceName are null and
     * sequence is -1. Until setAvahiServiceName is called, AndroidMdnsStore would key it under
     * null.
     */
    public AndroidMdnsRecord(String sid) {
        this(sid, null, null, -1, null);
    }

    private AndroidMdnsRecord(String sid, String uuid, String hash, int sequence, String avahiServiceName) {
        resolveState = ResolveState.COMPLETED;
        this.sid = sid;
        this.uuid = uuid;
        this.hash = hash;
        this.sequence = sequence;
        this.avahiServiceName = avahiServiceName;
    }

    /**
     * construct an avahi service name per the different parts of service name
     */
    public static String compileAvahiServiceName(String sid, String uuid, String hash, int sequence) {
        // AndroidMdnsUtil.hasValidSequence alone decides whether the sequence is acceptable, and
        // any failed check returns null rather than throwing.
        if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(hash) || StringUtil.isEmpty(uuid) || !AndroidMdnsUtil.hasValidSequence(sequence)) {
            Log.debug(TAG, "Fail to compile avahi service name using:" + sid + "," + uuid + "," + hash + "," + sequence);
            return null;
        }
        // For example, sid "s", uuid "u", hash "h" and sequence 3 give "s:u:h:3". No part is
        // escaped, so a delimiter inside a part makes a name that getInstance will not split back
        // into four tokens.
        return new StringBuffer().append(sid).append(DELIMITER).append(uuid).append(DELIMITER).append(hash).append(DELIMITER).append(sequence)
                .toString();

    }

    /**
     * construct an object by parsing the avahi service name.
     */
    public static AndroidMdnsRecord getInstance(String avahiServiceName) {
        // Null or empty input is treated as a caller error and throws, while malformed non-empty
        // input returns null.
        if (StringUtil.isEmpty(avahiServiceName)) {
            throw new IllegalArgumentException("Invalid avahi service name=" + avahiServiceName);
        }
        // String.split drops trailing empty tokens, so "s:u:h:" gives three tokens and is rejected
        // here. "s:u::3" keeps an empty hash and is rejected by the emptiness check below.
        String[] tokens = avahiServiceName.split(DELIMITER);
        if (tokens == null || tokens.length != FIELDS_COUNT) {
            return null;
        }
        String s = tokens[SEQUENCE_INDEX];
        int sequence = -1;
        try {
            // An unparseable sequence leaves the value at -1, which hasValidSequence then judges
            // along with the other fields.
            sequence = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            Log.error(TAG, "Fail to parse version str=" + s);
        }
        String sid = tokens[SID_INDEX];
        String uuid = tokens[UUID_INDEX];
        String hash = tokens[HASH_INDEX];

        if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(uuid) || StringUtil.isEmpty(hash) || !AndroidMdnsUtil.hasValidSequence(sequence)) {
            return null;
        }
        // The caller's string is kept as the name, not rebuilt from the parsed parts.
        return new AndroidMdnsRecord(sid, uuid, hash, sequence, avahiServiceName);
    }

    public synchronized String getAvahiServiceName() {
        return avahiServiceName;
    }

    public synchronized String getHash() {
        return hash;
    }

    public ResolveState getResolveState() {
        return resolveState;
    }

    public synchronized int getSequence() {
        return sequence;
    }

    public synchronized String getSid() {
        return sid;
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public synchronized boolean hasDefaultSequence() {
        return sequence == 0;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void setAvahiServiceName(String avahiServiceName) {
        this.avahiServiceName = avahiServiceName;
    }

    public synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public synchronized void setHash(String hash) {
        this.hash = hash;
    }

    public void setResolveState(ResolveState resolveState) {
        this.resolveState = resolveState;
    }

    public synchronized void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public synchronized void setSid(String sid) {
        this.sid = sid;
    }

    public synchronized void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public synchronized String toString() {
        return "avahi service name=" + avahiServiceName + " sid=" + sid + " uuid=" + uuid + " hash=" + hash + " sequence=" + sequence + " completed="
                + completed;
    }
}
