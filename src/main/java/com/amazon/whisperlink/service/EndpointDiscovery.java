/*
 * Defines a Thrift service with three calls, addServiceFilter, removeServiceFilter and refresh,
 * each taking a string filter map and a DeviceCallback struct. Client turns a call into a numbered
 * message on its output protocol; Processor reads that message on the server side, decodes the
 * matching *_args struct and calls an Iface implementation. Only refresh has a reply: Processor
 * writes a refresh_result carrying the boolean, and Client reads it back after checking that its
 * sequence number matches. The two filter calls are one-way, with no reply written or awaited.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class EndpointDiscovery {

	/**
	 * Server-side dispatcher that routes each incoming message by method name to the Iface it
	 * wraps.
	 */
	public static class Processor<I extends Iface> implements TProcessor {
		private Iface iface_;

		public Processor(Iface iface) {
			this.iface_ = iface;
		}

		@Override
		public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
			// Passing null makes the three-argument form read the message header itself.
			return process(iprot, oprot, null);
		}

		/**
		 * A non-null msg means the caller already consumed the header from iprot, so only the
		 * argument struct remains. Returns true once a call or an unknown-method error is handled
		 * and false after a protocol error; only TProtocolException is caught, so any other
		 * exception leaves this method with no reply written.
		 */
		public boolean process(TProtocol iprot, TProtocol oprot, org.apache.thrift.protocol.TMessage msg) throws TException {
			if (msg == null) {
				msg = iprot.readMessageBegin();
			}
			int seqid = msg.seqid;
			try {
				if (msg.name.equals("addServiceFilter")) {
					// Filter calls write nothing back, matching Client, which sends them without
					// reading a reply.
					addServiceFilter_args args = new addServiceFilter_args();
					args.read(iprot);
					iprot.readMessageEnd();
					this.iface_.addServiceFilter(args.filter, args.callback);
				} else if (msg.name.equals("removeServiceFilter")) {
					removeServiceFilter_args args = new removeServiceFilter_args();
					args.read(iprot);
					iprot.readMessageEnd();
					this.iface_.removeServiceFilter(args.filter, args.callback);
				} else if (msg.name.equals("refresh")) {
					refresh_args args2 = new refresh_args();
					args2.read(iprot);
					iprot.readMessageEnd();
					refresh_result result2 = new refresh_result();
					result2.success = this.iface_.refresh(args2.filter, args2.callback);
					// The success flag must be set, because refresh_result.write omits an unset
					// field and the client would then report an unknown result.
					result2.__isset_vector[0] = true;
					// Reply uses message type 2 and echoes the request seqid so the client's
					// sequence check passes.
					oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("refresh", (byte) 2, seqid));
					result2.write(oprot);
					oprot.writeMessageEnd();
					oprot.getTransport().flush();
				} else {
					// For an unknown name the argument struct (type 12) is skipped so the stream
					// stays aligned, then an exception message (type 3) with code 1 is sent under
					// the same name and seqid.
					TProtocolUtil.skip(iprot, (byte) 12);
					iprot.readMessageEnd();
					TApplicationException result = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
					oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name, (byte) 3, msg.seqid));
					result.write(oprot);
					oprot.writeMessageEnd();
					oprot.getTransport().flush();
				}
				return true;
			} catch (TProtocolException e) {
				iprot.readMessageEnd();
				TApplicationException result = new TApplicationException(7, e.getMessage());
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name, (byte) 3, seqid));
				result.write(oprot);
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return false;
			}
		}
	}

	/**
	 * Caller side of the service; seqid_ counts calls made through this client, and
	 * Factory.getClient(prot) lets one protocol serve as both input and output.
	 */
	public static class Client extends org.apache.thrift.TServiceClient implements Iface {
		protected TProtocol iprot_;
		protected TProtocol oprot_;
		protected int seqid_;

		public static class Factory implements TServiceClientFactory<Client> {
			@Override
			public Client getClient(TProtocol prot) {
				return new Client(prot, prot);
			}

			@Override
			public Client getClient(TProtocol iprot, TProtocol oprot) {
				return new Client(iprot, oprot);
			}
		}

		public Client(TProtocol iprot, TProtocol oprot) {
			super(iprot, oprot);
			this.iprot_ = iprot;
			this.oprot_ = oprot;
		}

		@Override
		public TProtocol getInputProtocol() {
			return this.iprot_;
		}

		@Override
		public TProtocol getOutputProtocol() {
			return this.oprot_;
		}

		@Override
		public boolean refresh(Map<String, String> filter, DeviceCallback callback) {
			try {
				int i = this.seqid_ + 1;
				this.seqid_ = i;
				this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("refresh", (byte) 1, i));
				new refresh_args(filter, callback).write(this.oprot_);
				this.oprot_.writeMessageEnd();
				this.oprot_.getTransport().flush();
				org.apache.thrift.protocol.TMessage msg = this.iprot_.readMessageBegin();
				if (msg.type == (byte) 3) {
					TApplicationException x = TApplicationException.readFrom(this.iprot_);
					this.iprot_.readMessageEnd();
					throw x;
				} else if (msg.seqid != this.seqid_) {
					throw new TApplicationException(4, "refresh failed: out of sequence response");
				} else {
					refresh_result result = new refresh_result();
					result.read(this.iprot_);
					this.iprot_.readMessageEnd();
					if (result.__isset_vector[0]) {
						return result.success;
					}
					throw new TApplicationException(5, "refresh failed: unknown result");
				}
			} catch (Throwable cause) {
				throw rethrow(cause);
			}
		}

		@Override
		public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
			int i = this.seqid_ + 1;
			this.seqid_ = i;
			this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("addServiceFilter", (byte) 1, i));
			new addServiceFilter_args(filter, callback).write(this.oprot_);
			this.oprot_.writeMessageEnd();
			this.oprot_.getTransport().flush();
		}

		@Override
		public void removeServiceFilter(Map<String, String> filter, DeviceCallback callback) throws TException {
			int i = this.seqid_ + 1;
			this.seqid_ = i;
			this.oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("removeServiceFilter", (byte) 1, i));
			new removeServiceFilter_args(filter, callback).write(this.oprot_);
			this.oprot_.writeMessageEnd();
			this.oprot_.getTransport().flush();
		}

		// Rethrows any throwable, checked ones included, without declaring it.
		private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
			// The cast to T is unchecked and erased at runtime, so the original object is thrown
			// as is; the RuntimeException return type lets callers write throw rethrow(cause).
			throw (T) cause;
		}
	}

	/**
	 * Argument struct for addServiceFilter: filter is field 1, a map of strings, and callback is
	 * field 2, a nested struct.
	 */
	public static final class addServiceFilter_args implements Serializable {
		private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short) 2);
		private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
		public DeviceCallback callback;
		public Map<String, String> filter;

		public addServiceFilter_args() {}

		public addServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
			this.filter = filter;
			this.callback = callback;
		}

		/**
		 * Reads until the stop field; an id or type that does not match is skipped, so a missing
		 * field stays null. The callback struct parses itself from the same stream.
		 */
		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == (byte) 0) {
					iprot.readStructEnd();
					return;
				}
				String key;
				String value;
				switch (field.id) {
					case 1:
						if (field.type != (byte) 13) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						TMap mapHeader = iprot.readMapBegin();
						// Capacity is twice the announced entry count; a repeated key keeps its
						// last value.
						this.filter = new HashMap<>(mapHeader.size * 2);
						for (int index = 0; index < mapHeader.size; index++) {
							key = iprot.readString();
							value = iprot.readString();
							this.filter.put(key, value);
						}
						iprot.readMapEnd();
						break;
					case 2:
						if (field.type != (byte) 12) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						this.callback = new DeviceCallback();
						this.callback.read(iprot);
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
						break;
				}
				iprot.readFieldEnd();
			}
		}

		/**
		 * Null fields are left out of the output, so the receiver's read sees them as absent and
		 * keeps them null.
		 */
		public void write(TProtocol oprot) throws TException {
			oprot.writeStructBegin(new TStruct("addServiceFilter_args"));
			if (this.filter != null) {
				oprot.writeFieldBegin(FILTER_FIELD_DESC);
				oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
				for (Map.Entry<String, String> entry : this.filter.entrySet()) {
					oprot.writeString(entry.getKey());
					oprot.writeString(entry.getValue());
				}
				oprot.writeMapEnd();
				oprot.writeFieldEnd();
			}
			if (this.callback != null) {
				oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
				this.callback.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Same layout and read/write rules as addServiceFilter_args, under the struct name
	 * removeServiceFilter_args.
	 */
	public static final class removeServiceFilter_args implements Serializable {
		private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short) 2);
		private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
		public DeviceCallback callback;
		public Map<String, String> filter;

		public removeServiceFilter_args() {}

		public removeServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
			this.filter = filter;
			this.callback = callback;
		}

		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == (byte) 0) {
					iprot.readStructEnd();
					return;
				}
				String key;
				String value;
				switch (field.id) {
					case 1:
						if (field.type != (byte) 13) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						TMap mapHeader = iprot.readMapBegin();
						this.filter = new HashMap<>(mapHeader.size * 2);
						for (int index = 0; index < mapHeader.size; index++) {
							key = iprot.readString();
							value = iprot.readString();
							this.filter.put(key, value);
						}
						iprot.readMapEnd();
						break;
					case 2:
						if (field.type != (byte) 12) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						this.callback = new DeviceCallback();
						this.callback.read(iprot);
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
						break;
				}
				iprot.readFieldEnd();
			}
		}

		public void write(TProtocol oprot) throws TException {
			oprot.writeStructBegin(new TStruct("removeServiceFilter_args"));
			if (this.filter != null) {
				oprot.writeFieldBegin(FILTER_FIELD_DESC);
				oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
				for (Map.Entry<String, String> entry : this.filter.entrySet()) {
					oprot.writeString(entry.getKey());
					oprot.writeString(entry.getValue());
				}
				oprot.writeMapEnd();
				oprot.writeFieldEnd();
			}
			if (this.callback != null) {
				oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
				this.callback.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Arguments for refresh, with the same field ids, types and null handling as
	 * addServiceFilter_args.
	 */
	public static final class refresh_args implements Serializable {
		private static final TField CALLBACK_FIELD_DESC = new TField("callback", (byte) 12, (short) 2);
		private static final TField FILTER_FIELD_DESC = new TField("filter", (byte) 13, (short) 1);
		public DeviceCallback callback;
		public Map<String, String> filter;

		public refresh_args() {}

		public refresh_args(Map<String, String> filter, DeviceCallback callback) {
			this.filter = filter;
			this.callback = callback;
		}

		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == (byte) 0) {
					iprot.readStructEnd();
					return;
				}
				String key;
				String value;
				switch (field.id) {
					case 1:
						if (field.type != (byte) 13) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						TMap mapHeader = iprot.readMapBegin();
						this.filter = new HashMap<>(mapHeader.size * 2);
						for (int index = 0; index < mapHeader.size; index++) {
							key = iprot.readString();
							value = iprot.readString();
							this.filter.put(key, value);
						}
						iprot.readMapEnd();
						break;
					case 2:
						if (field.type != (byte) 12) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						this.callback = new DeviceCallback();
						this.callback.read(iprot);
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
						break;
				}
				iprot.readFieldEnd();
			}
		}

		public void write(TProtocol oprot) throws TException {
			oprot.writeStructBegin(new TStruct("refresh_args"));
			if (this.filter != null) {
				oprot.writeFieldBegin(FILTER_FIELD_DESC);
				oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, this.filter.size()));
				for (Map.Entry<String, String> entry : this.filter.entrySet()) {
					oprot.writeString(entry.getKey());
					oprot.writeString(entry.getValue());
				}
				oprot.writeMapEnd();
				oprot.writeFieldEnd();
			}
			if (this.callback != null) {
				oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
				this.callback.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Reply struct for refresh: success is field 0 of boolean type, and its set flag tells a real
	 * false from a reply that carried no value.
	 */
	public static final class refresh_result implements Serializable {
		private static final int __SUCCESS_ISSET_ID = 0;
		private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
		private boolean[] __isset_vector;
		public boolean success;

		public refresh_result() {
			this.__isset_vector = new boolean[1];
		}

		public refresh_result(boolean success) {
			this();
			this.success = success;
			this.__isset_vector[0] = true;
		}

		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == (byte) 0) {
					iprot.readStructEnd();
					return;
				}
				switch (field.id) {
					case 0:
						if (field.type != (byte) 2) {
							TProtocolUtil.skip(iprot, field.type);
							break;
						}
						this.success = iprot.readBool();
						this.__isset_vector[0] = true;
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
						break;
				}
				iprot.readFieldEnd();
			}
		}

		public void write(TProtocol oprot) throws TException {
			oprot.writeStructBegin(new TStruct("refresh_result"));
			// An unset result writes no field, which Client.refresh turns into an unknown-result
			// error.
			if (this.__isset_vector[0]) {
				oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
				oprot.writeBool(this.success);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Implemented by the service behind Processor and by Client; refresh declares no checked
	 * exception, which is why Client.refresh throws through rethrow.
	 */
	public interface Iface {
		void addServiceFilter(Map<String, String> map, DeviceCallback deviceCallback) throws TException;

		boolean refresh(Map<String, String> map, DeviceCallback deviceCallback);

		void removeServiceFilter(Map<String, String> map, DeviceCallback deviceCallback) throws TException;
	}
}
