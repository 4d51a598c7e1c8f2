/*
 * Defines a Thrift callback service with one method, onStatusChanged, which reports a device's
 * player status and playback position. Client serializes a call message through
 * onStatusChanged_args and flushes it without waiting for any reply. On the receiving side,
 * Processor reads that message and hands the decoded fields to an Iface implementation. Both sides
 * depend on onStatusChanged_args writing and reading the same field ids: 1 for deviceUuid, 2 for
 * status and 3 for position.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class SimplePlayerStatusCb {
  public static interface Iface {
    void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException;
  }

  public static class Client extends org.apache.thrift.TServiceClient implements Iface {
    public Client(TProtocol iprot, TProtocol oprot)
    {
      super(iprot, oprot);
      iprot_ = iprot;
      oprot_ = oprot;
    }

    protected TProtocol iprot_;
    protected TProtocol oprot_;

    /**
     * Pre-incremented on each call, so the first message carries sequence id 1 and later calls
     * carry 2, 3 and so on; nothing reads it back because no reply is awaited.
     */
    protected int seqid_;

    public TProtocol getInputProtocol()
    {
      return this.iprot_;
    }
    public TProtocol getOutputProtocol()
    {
      return this.oprot_;
    }

    public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException
    {
      oprot_.writeMessageBegin(new TMessage("onStatusChanged", TMessageType.CALL, ++seqid_));
      onStatusChanged_args args = new onStatusChanged_args(deviceUuid, status, position);
      args.write(oprot_);
      oprot_.writeMessageEnd();
      // Flushing pushes the buffered call onto the transport, and the method returns right after
      // the bytes are sent, since no response is read.
      oprot_.getTransport().flush();
    }

    public static class Factory implements TServiceClientFactory<Client> {
      public Factory() {}
      public Client getClient(TProtocol prot)
      {
        // The same protocol object serves as both input and output.
        return new Client(prot, prot);
      }
      public Client getClient(TProtocol iprot, TProtocol oprot)
      {
        return new Client(iprot, oprot);
      }
    }
  }

  public static class Processor<I extends Iface> implements TProcessor {
    private Iface iface_;
    public Processor(Iface iface)
    {
      iface_ = iface;
    }
    /**
     * Returns true after a dispatched call or after an unknown-method reply, and false only when
     * decoding raised a TProtocolException.
     */
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException
    {
      TMessage msg = iprot.readMessageBegin();
      int seqid = msg.seqid;
      try {
        if (msg.name.equals("onStatusChanged")) {
          onStatusChanged_args args = new onStatusChanged_args();
          args.read(iprot);
          iprot.readMessageEnd();
          // On success nothing is written back, which matches the client, since it never reads a
          // reply.
          iface_.onStatusChanged(args.deviceUuid, args.status, args.position);
        }
        else {
          // The unknown method's argument struct is skipped so the input ends at the message
          // boundary before an UNKNOWN_METHOD exception is sent back under the caller's sequence
          // id.
          TProtocolUtil.skip(iprot, TType.STRUCT);
          iprot.readMessageEnd();
          TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
          oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
          x.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        }
      }
      catch (TProtocolException e) {
        // The failure is reported to the caller as a PROTOCOL_ERROR exception message carrying the
        // original sequence id.
        iprot.readMessageEnd();
        TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
        oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return false;
      }
      return true;
    }
  }

  @SuppressWarnings("serial")
  public static final class onStatusChanged_args implements Serializable {
    private static final TField DEVICE_UUID_FIELD_DESC = new TField("deviceUuid", TType.STRING, (short)1);
    private static final TField STATUS_FIELD_DESC = new TField("status", TType.STRUCT, (short)2);
    private static final TField POSITION_FIELD_DESC = new TField("position", TType.I64, (short)3);

    public String deviceUuid;
    public SimplePlayerStatus status;
    public long position;

    // isset id assignments
    private static final int __POSITION_ISSET_ID = 0;
    /**
     * position is a primitive long, so whether it was supplied is tracked in slot 0 here;
     * deviceUuid and status use null for this instead.
     */
    private boolean[] __isset_vector = new boolean[1];

    public onStatusChanged_args() {
    }

    public onStatusChanged_args(
        String deviceUuid,
        SimplePlayerStatus status,
        long position)
    {
      this();
      this.deviceUuid = deviceUuid;
      this.status = status;
      this.position = position;
      __isset_vector[__POSITION_ISSET_ID] = true;
    }

    public void read(TProtocol iprot) throws TException
    {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == TType.STOP) { 
          break;
        }
        // Fields may arrive in any order. An unknown id, or a known id with the wrong type, is
        // skipped and leaves that member at its default; for example, a position sent as a string
        // stays 0 and its isset flag stays false.
        switch (field.id)
        {
        case 1:
          if (field.type == TType.STRING) {
            this.deviceUuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRUCT) {
            this.status = new SimplePlayerStatus();
            this.status.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I64) {
            this.position = iprot.readI64();
            this.__isset_vector[__POSITION_ISSET_ID] = true;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("onStatusChanged_args");
      oprot.writeStructBegin(struct);
      // A null deviceUuid or status is left out entirely, while position is always written even if
      // never set, so a reader then gets 0.
      if (this.deviceUuid != null) {
        oprot.writeFieldBegin(DEVICE_UUID_FIELD_DESC);
        oprot.writeString(this.deviceUuid);
        oprot.writeFieldEnd();
      }
      if (this.status != null) {
        oprot.writeFieldBegin(STATUS_FIELD_DESC);
        this.status.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(POSITION_FIELD_DESC);
      oprot.writeI64(this.position);
      oprot.writeFieldEnd();
      // The stop marker ends the field list that read() loops over.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

}
