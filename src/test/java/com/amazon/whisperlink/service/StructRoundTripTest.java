/*
 * Checks that Description, Device and Dictionary come back equal after being written and read
 * through an in-memory Thrift buffer, judged by equals, hashCode and compareTo. roundTrip writes
 * one instance and reads into a fresh one over a single protocol, using the binary or compact
 * encoding as a flag picks. dictionary builds a new, equal fixture on each call, so a test can
 * compare against a value that never went through the buffer.
 */
package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;

import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/** Description, Device and Dictionary written and read back. */
public class StructRoundTripTest {
    /**
     * Write and read share one protocol over one buffer, so read consumes exactly the bytes write
     * put there; 256 is only the buffer's starting size.
     */
    private static <T extends TSerializable> T roundTrip(T written, T read, boolean compact) throws Exception {
        TMemoryBuffer buffer = new TMemoryBuffer(256);
        TProtocol protocol = compact ? new TCompactProtocol(buffer) : new TBinaryProtocol(buffer);
        written.write(protocol);
        read.read(protocol);
        return read;
    }

    static Dictionary dictionary() {
        Dictionary dictionary = new Dictionary();
        dictionary.setVersion((short) 3);
        dictionary.entries = new HashMap<>();
        dictionary.entries.put("codec", "h264");
        return dictionary;
    }

    @Test
    public void descriptionReadsBackEqual() throws Exception {
        Description description = new Description("amzn.test", "Test", AccessLevel.ALL.getValue(),
                Security.EXTERNAL_ENCRYPTION.getValue(), Flags.REQUIRE_DEVICE.getValue(), (short) 2);
        description.setMinSupportedVersion((short) 1);
        description.setAppData("data");
        Description read = roundTrip(description, new Description(), false);
        assertEquals(description, read);
        assertEquals(description.hashCode(), read.hashCode());
        assertEquals(0, description.compareTo(read));
    }

    @Test
    public void deviceWithRoutesAndExtendedInfoReadsBackEqual() throws Exception {
        Device device = ServiceCallsTest.device("uuid-1");
        ExtendedInfo info = new ExtendedInfo();
        info.setManufacturer("Maker");
        info.setOSMajor("15");
        info.setCapabilities(dictionary());
        device.setExInfo(info);
        device.setAccountHint("hint");
        // Each pass writes the same device into a fresh buffer and reads into a fresh Device, so
        // both encodings are checked independently.
        for (boolean compact : new boolean[] {false, true}) {
            Device read = roundTrip(device, new Device(), compact);
            assertEquals(device, read);
            assertEquals(device.hashCode(), read.hashCode());
            assertEquals(0, device.compareTo(read));
        }
        // Changing only the secure port of the copy's inet route must be enough for equals and
        // compareTo to tell the two devices apart.
        Device other = new Device(device);
        other.routes.get("inet").setSecurePort(4001);
        assertNotEquals(device, other);
        assertNotEquals(0, device.compareTo(other));
    }

    @Test
    public void dictionaryReadsBackEqual() throws Exception {
        Dictionary read = roundTrip(dictionary(), new Dictionary(), false);
        // A newly built dictionary is compared, not the written instance, so equality shows the
        // read copy matches a value built independently.
        assertEquals(dictionary(), read);
        assertEquals(dictionary().hashCode(), read.hashCode());
    }
}
