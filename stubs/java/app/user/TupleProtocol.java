/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import java.util.BitSet;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TTupleProtocol;

/** libthrift's tuple protocol: presence bits, then the values; its scheme is the tuple one. */
public class TupleProtocol extends Protocol {

    public TupleProtocol(TTupleProtocol protocol) {
        super(protocol);
    }

    @Override
    public Class<? extends Scheme2> getScheme() {
        return TupleScheme.class;
    }

    public BitSet readBitSet(int count) throws TException {
        return ((TTupleProtocol) protocol).readBitSet(count);
    }

    public void writeBitSet(BitSet bits, int count) throws TException {
        ((TTupleProtocol) protocol).writeBitSet(bits, count);
    }
}
