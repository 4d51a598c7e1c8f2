/*
 * Holds a 16-bit version and a string-to-string map, and moves them to and from a Thrift protocol
 * stream as a struct with field 1 for the version and field 2 for the entries. The version has its
 * own set flag in __isset_vector, while the entries count as set whenever the map is non-null, so
 * the unset, clear and set-flag calls act on two different kinds of state. read fills the fields
 * from a stream and write emits them; equals, hashCode and compareTo give value semantics over the
 * same two fields.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TSerializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class Dictionary implements TSerializable, Serializable {
	private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 6, (short) 1);
	private static final TField ENTRIES_FIELD_DESC = new TField("entries", (byte) 13, (short) 2);
	private static final int __VERSION_ISSET_ID = 0;
	/**
	 * Set flag for version at index __VERSION_ISSET_ID; a primitive short cannot be null, so 0
	 * alone cannot tell "unset" from "set to zero".
	 */
	private boolean[] __isset_vector = new boolean[1];
	public Map<String, String> entries;
	public short version;

	public Dictionary() {}

	/**
	 * Copies the set flag and version, and builds a new HashMap for entries, so later puts on the
	 * copy leave other's map untouched; the String keys and values are shared, and a null map
	 * stays null.
	 */
	public Dictionary(Dictionary other) {
		boolean[] otherIsset = other.__isset_vector;
		System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
		this.version = other.version;
		if (other.entries != null) {
			Map<String, String> entriesCopy = new HashMap<>();
			for (Map.Entry<String, String> other_element : other.entries.entrySet()) {
				entriesCopy.put(other_element.getKey(), other_element.getValue());
			}
			this.entries = entriesCopy;
		}
	}

	/**
	 * Marks version as set; the given map is stored as is, not copied, so the caller's later
	 * changes show through.
	 */
	public Dictionary(short version, Map<String, String> entries) {
		this();
		this.version = version;
		this.__isset_vector[0] = true;
		this.entries = entries;
	}

	public void clear() {
		setVersionIsSet(false);
		this.version = (short) 0;
		this.entries = null;
	}

	/**
	 * Orders by version set flag, then version value if set, then whether entries exist, then map
	 * contents, stopping at the first difference; e.g. versions 3 and 5, both set, give a negative
	 * result before entries are looked at. Another class is ordered by class name, and a null
	 * argument throws NullPointerException from getClass.
	 */
	public int compareTo(Object o) {
		if (getClass().equals(o.getClass())) {
			int lastComparison;
			Dictionary typedOther = (Dictionary) o;
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
			if (lastComparison != 0) {
				return lastComparison;
			}
			if (this.__isset_vector[0]) {
				lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.version, typedOther.version);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
			lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.entries != null, typedOther.entries != null);
			if (lastComparison != 0) {
				return lastComparison;
			}
			if (this.entries != null) {
				lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.entries, typedOther.entries);
				if (lastComparison != 0) {
					return lastComparison;
				}
			}
			return 0;
		}
		return getClass().getName().compareTo(o.getClass().getName());
	}

	public Dictionary deepCopy() {
		return new Dictionary(this);
	}

	/**
	 * Compares version by value even when its set flag is off, and entries by map equality, with
	 * two null maps equal and one null map unequal.
	 */
	public boolean equals(Dictionary o) {
		if (o == null || this.version != o.version) {
			return false;
		}
		boolean this_present_entries = this.entries != null;
		boolean that_present_entries = o.entries != null;
		if ((this_present_entries || that_present_entries) && (!this_present_entries || !that_present_entries || !this.entries.equals(o.entries))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (that instanceof Dictionary) {
			return equals((Dictionary) that);
		}
		return false;
	}

	public Map<String, String> getEntries() {
		return this.entries;
	}

	public int getEntriesSize() {
		return this.entries == null ? 0 : this.entries.size();
	}

	public short getVersion() {
		return this.version;
	}

	/**
	 * Mixes the same data equals compares, plus an entries-present flag, so equal objects hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(true);
		builder.append(this.version);
		boolean present_entries = this.entries != null;
		builder.append(present_entries);
		if (present_entries) {
			builder.append(this.entries);
		}
		return builder.toHashCode();
	}

	public boolean isSetEntries() {
		return this.entries != null;
	}

	public boolean isSetVersion() {
		return this.__isset_vector[0];
	}

	public void putToEntries(String key, String val) {
		if (this.entries == null) {
			this.entries = new HashMap<>();
		}
		this.entries.put(key, val);
	}

	@Override
	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField currField = iprot.readFieldBegin();
			if (currField.type != (byte) 0) {
				switch (currField.id) {
					case 1:
						if (currField.type == (byte) 6) {
							this.version = iprot.readI16();
							this.__isset_vector[0] = true;
							break;
						}
						TProtocolUtil.skip(iprot, currField.type);
						break;
					case 2:
						String key;
						String value;
						if (currField.type == (byte) 13) {
							TMap mapHeader = iprot.readMapBegin();
							// Replaces any earlier map; capacity is twice the announced count,
							// e.g. 4 entries start at 8, and a repeated key keeps its last value.
							this.entries = new HashMap<>(mapHeader.size * 2);
							for (int index = 0; index < mapHeader.size; index++) {
								key = iprot.readString();
								value = iprot.readString();
								this.entries.put(key, value);
							}
							iprot.readMapEnd();
							break;
						}
						TProtocolUtil.skip(iprot, currField.type);
						break;
					default:
						TProtocolUtil.skip(iprot, currField.type);
						break;
				}
				iprot.readFieldEnd();
			} else {
				iprot.readStructEnd();
				validate();
				return;
			}
		}
	}

	public void setEntries(Map<String, String> entries) {
		this.entries = entries;
	}

	public void setEntriesIsSet(boolean value) {
		if (!value) {
			this.entries = null;
		}
	}

	public void setVersion(short version) {
		this.version = version;
		this.__isset_vector[0] = true;
	}

	public void setVersionIsSet(boolean value) {
		this.__isset_vector[0] = value;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("Dictionary(");
		sb.append("version:");
		sb.append(this.version);
		sb.append(", ");
		sb.append("entries:");
		if (this.entries == null) {
			sb.append("null");
		} else {
			sb.append(this.entries);
		}
		sb.append(")");
		return sb.toString();
	}

	public void unsetEntries() {
		this.entries = null;
	}

	public void unsetVersion() {
		this.__isset_vector[0] = false;
	}

	public void validate() {}

	@Override
	public void write(TProtocol oprot) throws TException {
		// Version is written even when its set flag is off, while entries are written only when
		// non-null, as string pairs under a map header carrying the count.
		validate();
		oprot.writeStructBegin(new TStruct("Dictionary"));
		oprot.writeFieldBegin(VERSION_FIELD_DESC);
		oprot.writeI16(this.version);
		oprot.writeFieldEnd();
		if (this.entries != null) {
			oprot.writeFieldBegin(ENTRIES_FIELD_DESC);
			oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.entries.size()));
			for (Map.Entry<String, String> entry : this.entries.entrySet()) {
				oprot.writeString(entry.getKey());
				oprot.writeString(entry.getValue());
			}
			oprot.writeMapEnd();
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
