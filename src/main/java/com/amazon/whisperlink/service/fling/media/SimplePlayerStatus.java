/*
 * Carries a player status (state, condition, mute flag and volume) and reads and writes it as a
 * Thrift struct with field ids 1 to 4. The two object fields count as set when non-null. The two
 * primitives cannot be null, so they use a two-slot flag array instead, and every setter, read and
 * unset method for mute and volume must keep flag and value in step. equals, compareTo, toString
 * and write all consult those flags, so a mute of false that was never set differs from one
 * explicitly set to false. State and condition travel as their int values.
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
public class SimplePlayerStatus implements TSerializable, Serializable {
    /**
     * These are the slots in __isset_vector: 0 for mute and 1 for volume. equals and the isSet,
     * set and unset methods index the array with the literals 0 and 1, so these constants and
     * those literals must stay matched.
     */
    private static final int __MUTE_ISSET_ID = 0;
    private static final int __VOLUME_ISSET_ID = 1;
    /**
     * Wire types are 8 for the enum ints, 2 for the boolean and 4 for the double. These are the
     * same codes read checks before decoding each id.
     */
    private static final TField CONDITION_FIELD_DESC = new TField("condition", (byte) 8, (short) 2);
    private static final TField MUTE_FIELD_DESC = new TField("mute", (byte) 2, (short) 3);
    private static final TField STATE_FIELD_DESC = new TField("state", (byte) 8, (short) 1);
    private static final TField VOLUME_FIELD_DESC = new TField("volume", (byte) 4, (short) 4);
    /**
     * Both flags start false, so a new instance has mute and volume unset even though they hold
     * false and 0.0.
     */
    private boolean[] __isset_vector = new boolean[2];
    public SimplePlayerCondition condition;
    public boolean mute;
    public SimplePlayerState state;
    public double volume;

    public SimplePlayerStatus() {
    }

    /**
     * Copies the flags into a fresh array, so later setMute or unset calls on the copy do not
     * touch other's flags. Enum references are shared and the primitives are copied by value.
     */
    public SimplePlayerStatus(SimplePlayerStatus other) {
        this.__isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.state != null) {
            this.state = other.state;
        }
        if (other.condition != null) {
            this.condition = other.condition;
        }
        this.mute = other.mute;
        this.volume = other.volume;
    }

    /**
     * Leaves mute and volume unset; only state and condition come from the arguments.
     */
    public SimplePlayerStatus(SimplePlayerState state, SimplePlayerCondition condition) {
        this();
        this.state = state;
        this.condition = condition;
    }

    /**
     * Clears both flags as well as the values, so after clear, write emits only the stop marker.
     */
    public void clear() {
        this.state = null;
        this.condition = null;
        setMuteIsSet(false);
        this.mute = false;
        setVolumeIsSet(false);
        this.volume = 0.0d;
    }

    /**
     * Goes field by field in id order: an unset field sorts before a set one, then set fields
     * compare by value. Values are the getValue int for state and condition, false before true for
     * mute, and numeric order for volume. Example: state PLAYING (3) against PAUSED (4) gives a
     * negative result before condition is looked at.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        SimplePlayerStatus typedOther = (SimplePlayerStatus) obj;
        int lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetState(), typedOther.isSetState());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetState() && (lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.state.getValue(), typedOther.state.getValue())) != 0) {
            return lastComparison;
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetCondition(), typedOther.isSetCondition());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCondition() && (lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.condition.getValue(), typedOther.condition.getValue())) != 0) {
            return lastComparison;
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetMute(), typedOther.isSetMute());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMute()) {
            int compareTo = org.apache.thrift.TBaseHelper.compareTo(this.mute, typedOther.mute);
            lastComparison = compareTo;
            if (compareTo != 0) {
                return lastComparison;
            }
        }
        lastComparison = org.apache.thrift.TBaseHelper.compareTo(isSetVolume(), typedOther.isSetVolume());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVolume()) {
            int compareTo2 = org.apache.thrift.TBaseHelper.compareTo(this.volume, typedOther.volume);
            lastComparison = compareTo2;
            if (compareTo2 != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public SimplePlayerStatus deepCopy() {
        return new SimplePlayerStatus(this);
    }

    public boolean equals(SimplePlayerStatus that) {
        if (that == null) {
            return false;
        }
        boolean this_present_state = this.state != null;
        boolean that_present_state = that.state != null;
        if (this_present_state || that_present_state) {
            if (!this_present_state || !that_present_state) {
                return false;
            }
            if (!this.state.equals(that.state)) {
                return false;
            }
        }
        boolean this_present_condition = this.condition != null;
        boolean that_present_condition = that.condition != null;
        if (this_present_condition || that_present_condition) {
            if (!this_present_condition || !that_present_condition) {
                return false;
            }
            if (!this.condition.equals(that.condition)) {
                return false;
            }
        }
        // Presence of the primitives comes from the flags, not the values. Two instances both
        // holding mute true are not equal if only one of them has the flag set.
        boolean this_present_mute = this.__isset_vector[0];
        boolean that_present_mute = that.__isset_vector[0];
        if (this_present_mute || that_present_mute) {
            if (!this_present_mute || !that_present_mute) {
                return false;
            }
            if (this.mute != that.mute) {
                return false;
            }
        }
        boolean this_present_volume = this.__isset_vector[1];
        boolean that_present_volume = that.__isset_vector[1];
        if (this_present_volume || that_present_volume) {
            if (!this_present_volume || !that_present_volume) {
                return false;
            }
            // Uses plain == on doubles, so a NaN volume never equals itself here, and 0.0 equals
            // -0.0.
            if (this.volume != that.volume) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof SimplePlayerStatus) {
            return equals((SimplePlayerStatus) that);
        }
        return false;
    }

    public SimplePlayerCondition getCondition() {
        return this.condition;
    }

    public SimplePlayerState getState() {
        return this.state;
    }

    public double getVolume() {
        return this.volume;
    }

    public int hashCode() {
        return 0;
    }

    public boolean isMute() {
        return this.mute;
    }

    public boolean isSetCondition() {
        return this.condition != null;
    }

    public boolean isSetMute() {
        return this.__isset_vector[0];
    }

    public boolean isSetState() {
        return this.state != null;
    }

    public boolean isSetVolume() {
        return this.__isset_vector[1];
    }

    /**
     * Loops over fields until the stop type 0. Each known id is decoded only if its wire type
     * matches, and otherwise it is skipped. For state, an int outside 0 to 7 makes findByValue
     * return null, which leaves state unset.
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
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.state = SimplePlayerState.findByValue(iprot.readI32());
                    break;
                case (short) 2:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.condition = SimplePlayerCondition.findByValue(iprot.readI32());
                    break;
                case (short) 3:
                    if (field.type != (byte) 2) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Setting the flag right after the value is what makes a read false mute count
                    // as present. Without it, write and equals would ignore the value just read.
                    this.mute = iprot.readBool();
                    setMuteIsSet(true);
                    break;
                case (short) 4:
                    if (field.type != (byte) 4) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.volume = iprot.readDouble();
                    setVolumeIsSet(true);
                    break;
                // Unknown ids are skipped whatever their type, so their bytes are consumed and the
                // loop stays aligned for the next field.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setCondition(SimplePlayerCondition condition) {
        this.condition = condition;
    }

    /**
     * Only false does anything. For condition, being set means being non-null, so true cannot mark
     * it set.
     */
    public void setConditionIsSet(boolean value) {
        if (!value) {
            this.condition = null;
        }
    }

    /**
     * Sets the flag too. Assigning the public mute field directly leaves the flag as it was, and
     * write would then leave the value out if the flag was false.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        setMuteIsSet(true);
    }

    /**
     * Changes only the flag. Setting it to true without a value makes write send whatever mute
     * currently holds.
     */
    public void setMuteIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setState(SimplePlayerState state) {
        this.state = state;
    }

    public void setStateIsSet(boolean value) {
        if (!value) {
            this.state = null;
        }
    }

    public void setVolume(double volume) {
        this.volume = volume;
        setVolumeIsSet(true);
    }

    public void setVolumeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * state and condition always appear, as null when unset; mute and volume appear only when
     * their flags are set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("SimplePlayerStatus(");
        sb.append("state:");
        if (this.state == null) {
            sb.append("null");
        } else {
            sb.append(this.state);
        }
        sb.append(", ");
        sb.append("condition:");
        if (this.condition == null) {
            sb.append("null");
        } else {
            sb.append(this.condition);
        }
        if (isSetMute()) {
            sb.append(", ");
            sb.append("mute:");
            sb.append(this.mute);
        }
        if (isSetVolume()) {
            sb.append(", ");
            sb.append("volume:");
            sb.append(this.volume);
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetCondition() {
        this.condition = null;
    }

    /**
     * Clears only the flag and leaves the old value in mute. isMute still returns that value, but
     * equals, compareTo, toString and write treat it as absent.
     */
    public void unsetMute() {
        this.__isset_vector[0] = false;
    }

    public void unsetState() {
        this.state = null;
    }

    public void unsetVolume() {
        this.__isset_vector[1] = false;
    }

    public void validate() {
    }

    /**
     * Writes the set fields in id order, with state and condition as their getValue ints and mute
     * and volume only when flagged, then the stop marker that read waits for. Example: a status
     * built with (PLAYING, null) plus setVolume(0.5) writes field 1 as int 3 and field 4 as 0.5.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("SimplePlayerStatus"));
        if (this.state != null) {
            oprot.writeFieldBegin(STATE_FIELD_DESC);
            oprot.writeI32(this.state.getValue());
            oprot.writeFieldEnd();
        }
        if (this.condition != null) {
            oprot.writeFieldBegin(CONDITION_FIELD_DESC);
            oprot.writeI32(this.condition.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetMute()) {
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
        }
        if (isSetVolume()) {
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
