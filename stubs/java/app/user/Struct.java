/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.TException;

/** A struct that reads and writes itself through a protocol. */
public interface Struct<T, F extends FieldIdEnum> {
    void read(Protocol protocol) throws TException;

    void write(Protocol protocol) throws TException;
}
