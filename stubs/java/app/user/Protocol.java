/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/** A libthrift protocol (binary, compact, JSON...) under the calls UserInfo makes; its scheme is the standard one. */
public class Protocol {

    private static final TStruct STRUCT = new TStruct("");

    final TProtocol protocol;

    public Protocol(TProtocol protocol) {
        this.protocol = protocol;
    }

    public Class<? extends Scheme2> getScheme() {
        return StandardScheme.class;
    }

    public void readStructBegin() throws ProtocolException {
        try {
            protocol.readStructBegin();
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public FieldDesc readFieldBegin() throws ProtocolException {
        try {
            TField field = protocol.readFieldBegin();
            return new FieldDesc(field.name, field.type, field.id);
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void readStructEnd() throws ProtocolException {
        try {
            protocol.readStructEnd();
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public int readI32() throws ProtocolException {
        try {
            return protocol.readI32();
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public String readString() throws ProtocolException {
        try {
            return protocol.readString();
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeStructBegin() throws ProtocolException {
        try {
            protocol.writeStructBegin(STRUCT);
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeFieldBegin(FieldDesc field) throws ProtocolException {
        try {
            protocol.writeFieldBegin(field.field);
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeI32(int value) throws ProtocolException {
        try {
            protocol.writeI32(value);
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeString(String value) throws ProtocolException {
        try {
            protocol.writeString(value);
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeFieldStop() throws ProtocolException {
        try {
            protocol.writeFieldStop();
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }

    public void writeStructEnd() throws ProtocolException {
        try {
            protocol.writeStructEnd();
        } catch (TException e) {
            throw new ProtocolException(e);
        }
    }
}
