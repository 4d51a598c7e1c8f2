package com.amazon.whisperlink.core.android.explorers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The mDNS service name "sid:uuid:hash:sequence" of a device's announcement. */
public class AndroidMdnsRecordTest {
    @Test
    public void malformedNamesAndSequencesAreRefused() {
        assertNull(AndroidMdnsRecord.compileAvahiServiceName("amzn.dmgr", "uuid-1", "a1b2c3", -1));
        assertNull(AndroidMdnsRecord.compileAvahiServiceName("amzn.dmgr", null, "a1b2c3", 1));
        assertNull(AndroidMdnsRecord.getInstance("amzn.dmgr:uuid-1:a1b2c3"));
        assertNull(AndroidMdnsRecord.getInstance("amzn.dmgr:uuid-1:a1b2c3:x"));
        assertNull(AndroidMdnsRecord.getInstance("amzn.dmgr:uuid-1:a1b2c3:-2"));
        assertEquals(0, AndroidMdnsRecord.getInstance("amzn.dmgr:uuid-1:a1b2c3:0").getSequence());
        try {
            AndroidMdnsRecord.getInstance("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void storeFindsTheRecordOfADeviceUnderItsNewName() {
        AndroidMdnsStore store = new AndroidMdnsStore();
        AndroidMdnsRecord first = AndroidMdnsRecord.getInstance("amzn.dmgr:uuid-1:a1b2c3:1");
        store.addRecord(first);
        AndroidMdnsRecord second = AndroidMdnsRecord.getInstance("amzn.dmgr:uuid-1:d4e5f6:2");
        assertSame(first, store.getMatchingRecord(second));
        store.updateMatchingRecord(first, second);
        assertNull(store.getRecord(first.getAvahiServiceName()));
        assertSame(second, store.getRecord("amzn.dmgr:uuid-1:d4e5f6:2"));
    }
}
