/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.protocol.TField;

/** A field as the wire names it: its type and id. */
public class FieldDesc {

    public final byte type;
    public final short id;
    final TField field;

    public FieldDesc(String name, byte type, short id) {
        this.type = type;
        this.id = id;
        field = new TField(name, type, id);
    }
}
