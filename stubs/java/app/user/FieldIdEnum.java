/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

/** A field of a struct by its id on the wire. */
public interface FieldIdEnum {
    short getThriftId();
}
