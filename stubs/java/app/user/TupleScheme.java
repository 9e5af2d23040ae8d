/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

/** The scheme of presence bits and bare values. */
public abstract class TupleScheme implements Scheme2 {
}
