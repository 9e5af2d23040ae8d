/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.meta_data.FieldValueMetaData;

/** A field's name, requirement and value type; the structs' field maps by class. */
public class FieldMetaData {

    private static final Map<Class<?>, Map<?, FieldMetaData>> STRUCTS = new HashMap<Class<?>, Map<?, FieldMetaData>>();

    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String name, byte requirementType, FieldValueMetaData valueMetaData) {
        this.fieldName = name;
        this.requirementType = requirementType;
        this.valueMetaData = valueMetaData;
    }

    public static synchronized void addStructMetaDataMap(Class<?> struct, Map<?, FieldMetaData> map) {
        STRUCTS.put(struct, map);
    }
}
