/*
 * Holds three optional strings, source, metadata and extra, and reads and writes them as a Thrift
 * struct with field ids 1, 2 and 3. A null field counts as unset. write emits only non-null
 * fields, and read fills only the fields it finds, so a round trip keeps which fields were null.
 * equals and compareTo both treat null as a state of its own. They compare presence first and then
 * value, field by field in id order. The copy constructor and deepCopy share the String
 * references, which is enough because Java strings are immutable.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

@SuppressWarnings("all")
public class SimplePlayerMediaInfo implements TSerializable, Serializable {
    /**
     * These descriptors are used only by write. Each gives the field name, the wire type 11 (the
     * Thrift string type, read back with readString) and the id. read matches ids 1 to 3 against
     * these same numbers, so changing an id here without changing read breaks round trips.
     */
    private static final TField SOURCE_FIELD_DESC = new TField("source", (byte) 11, (short) 1);
    private static final TField METADATA_FIELD_DESC = new TField("metadata", (byte) 11, (short) 2);
    private static final TField EXTRA_FIELD_DESC = new TField("extra", (byte) 11, (short) 3);
    /**
     * null means unset. The isSet methods, equals, compareTo and write all test these fields
     * against null instead of keeping a separate flag.
     */
    public String extra;
    public String metadata;
    public String source;

    public SimplePlayerMediaInfo() {
    }

    /**
     * Copies each field only when it is non-null. A new instance starts with all three null, so
     * the result matches other either way. other must not be null.
     */
    public SimplePlayerMediaInfo(SimplePlayerMediaInfo other) {
        if (other.source != null) {
            this.source = other.source;
        }
        if (other.metadata != null) {
            this.metadata = other.metadata;
        }
        if (other.extra != null) {
            this.extra = other.extra;
        }
    }

    /**
     * Stores the arguments as given, so passing null leaves that field unset.
     */
    public SimplePlayerMediaInfo(String source, String metadata, String extra) {
        this();
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    public void clear() {
        this.source = null;
        this.metadata = null;
        this.extra = null;
    }

    /**
     * Orders by class name when obj is another class. Otherwise it goes field by field in id
     * order: an unset field sorts before a set one, and two set fields compare by string order.
     * Example: source "a" against source null gives a positive result at the first step, without
     * looking at metadata. A null obj throws NullPointerException at getClass.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        SimplePlayerMediaInfo typedOther = (SimplePlayerMediaInfo) obj;
        int lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetSource(), typedOther.isSetSource());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // The value comparison runs only when both sides are set, because the previous step
        // already returned unless presence matched.
        if (isSetSource() && (lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.source, typedOther.source)) != 0) {
            return lastComparison;
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetMetadata(), typedOther.isSetMetadata());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMetadata() && (lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.metadata, typedOther.metadata)) != 0) {
            return lastComparison;
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetExtra(), typedOther.isSetExtra());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExtra()) {
            int compareTo = org.apache.thrift.TBaseHelper.compareTo(this.extra, typedOther.extra);
            lastComparison = compareTo;
            if (compareTo != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public SimplePlayerMediaInfo deepCopy() {
        return new SimplePlayerMediaInfo(this);
    }

    /**
     * For each field, both sides must be null or both must hold equal strings; null against a
     * value gives false.
     */
    public boolean equals(SimplePlayerMediaInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_source = this.source != null;
        boolean that_present_source = that.source != null;
        if (this_present_source || that_present_source) {
            if (!this_present_source || !that_present_source) {
                return false;
            }
            if (!this.source.equals(that.source)) {
                return false;
            }
        }
        boolean this_present_metadata = this.metadata != null;
        boolean that_present_metadata = that.metadata != null;
        if (this_present_metadata || that_present_metadata) {
            if (!this_present_metadata || !that_present_metadata) {
                return false;
            }
            if (!this.metadata.equals(that.metadata)) {
                return false;
            }
        }
        boolean this_present_extra = this.extra != null;
        boolean that_present_extra = that.extra != null;
        if (this_present_extra || that_present_extra) {
            if (!this_present_extra || !that_present_extra) {
                return false;
            }
            if (!this.extra.equals(that.extra)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands any SimplePlayerMediaInfo, subclasses included, to the typed overload; every other
     * type gives false.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof SimplePlayerMediaInfo) {
            return equals((SimplePlayerMediaInfo) that);
        }
        return false;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Returns the same value for every instance, so it agrees with equals whatever the fields
     * hold.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSetExtra() {
        return this.extra != null;
    }

    public boolean isSetMetadata() {
        return this.metadata != null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    /**
     * Reads fields until the stop field of type 0, then ends the struct and calls validate. Fields
     * present in the stream overwrite current values. Fields absent from it keep whatever this
     * instance held before, so call clear first when reusing an instance. A field id that appears
     * twice keeps its last value.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A field with id 1 and any type other than 11 goes to TProtocolUtil.skip and leaves source
                    // as it was. Ids 2 and 3 behave the same way.
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.source = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.metadata = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.extra = iprot.readString();
                    break;
                // Ids other than 1 to 3 go to TProtocolUtil.skip and change no field.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every handled or skipped field, so the protocol is positioned for the
            // next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Only false has an effect, and it clears the field. true cannot mark a null string as set,
     * because being set and being non-null are the same thing here.
     */
    public void setExtraIsSet(boolean value) {
        if (!value) {
            this.extra = null;
        }
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setMetadataIsSet(boolean value) {
        if (!value) {
            this.metadata = null;
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    /**
     * Lists all three fields in id order and prints null for unset ones.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("SimplePlayerMediaInfo(");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        } else {
            sb.append(this.source);
        }
        sb.append(", ");
        sb.append("metadata:");
        if (this.metadata == null) {
            sb.append("null");
        } else {
            sb.append(this.metadata);
        }
        sb.append(", ");
        sb.append("extra:");
        if (this.extra == null) {
            sb.append("null");
        } else {
            sb.append(this.extra);
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetExtra() {
        this.extra = null;
    }

    public void unsetMetadata() {
        this.metadata = null;
    }

    public void unsetSource() {
        this.source = null;
    }

    /**
     * Checks nothing, so read and write accept any mix of null fields.
     */
    public void validate() {
    }

    /**
     * Writes the struct header, then each non-null field with its descriptor in id order, then the
     * stop marker that read looks for. A null field is left out entirely, not written as empty.
     * Example: source "x" with the other two null writes only field 1.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("SimplePlayerMediaInfo"));
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            oprot.writeString(this.source);
            oprot.writeFieldEnd();
        }
        if (this.metadata != null) {
            oprot.writeFieldBegin(METADATA_FIELD_DESC);
            oprot.writeString(this.metadata);
            oprot.writeFieldEnd();
        }
        if (this.extra != null) {
            oprot.writeFieldBegin(EXTRA_FIELD_DESC);
            oprot.writeString(this.extra);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
