/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

/** The type of a field's value. */
public class FieldValueMetaData {

    public final byte type;

    public FieldValueMetaData(byte type) {
        this.type = type;
    }
}
