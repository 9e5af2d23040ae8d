/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.meta_data.FieldValueMetaData;

/** A value that is itself a struct or enum, by its class. */
public class StructMetaData extends FieldValueMetaData {

    public final Class<?> structClass;

    public StructMetaData(Class<?> structClass) {
        super((byte) 12);
        this.structClass = structClass;
    }
}
