/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

/** How a struct is read and written. */
public interface Scheme2 {
    void read(Protocol protocol, Struct struct) throws ProtocolException;

    void write(Protocol protocol, Struct struct) throws ProtocolException;
}
