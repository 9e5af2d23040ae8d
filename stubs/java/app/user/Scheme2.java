/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.TException;

/** How a struct is read and written. */
public interface Scheme2 {
    void read(Protocol protocol, Struct struct) throws TException;

    void write(Protocol protocol, Struct struct) throws TException;
}
