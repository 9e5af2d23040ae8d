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

    public void readStructBegin() throws TException {
        protocol.readStructBegin();
    }

    public TField readFieldBegin() throws TException {
        return protocol.readFieldBegin();
    }

    public void readStructEnd() throws TException {
        protocol.readStructEnd();
    }

    public int readI32() throws TException {
        return protocol.readI32();
    }

    public String readString() throws TException {
        return protocol.readString();
    }

    public void writeStructBegin() throws TException {
        protocol.writeStructBegin(STRUCT);
    }

    public void writeFieldBegin(TField field) throws TException {
        protocol.writeFieldBegin(field);
    }

    public void writeI32(int value) throws TException {
        protocol.writeI32(value);
    }

    public void writeString(String value) throws TException {
        protocol.writeString(value);
    }

    public void writeFieldStop() throws TException {
        protocol.writeFieldStop();
    }

    public void writeStructEnd() throws TException {
        protocol.writeStructEnd();
    }
}
