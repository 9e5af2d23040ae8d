/*
 * Holds a user record of four optional values (a gender, an integer age, and two strings, id and
 * source) and moves it to and from a Thrift-style Protocol. Callers fill it through chained
 * setters. read and write look up the protocol's scheme class in SCHEME_FACTORIES and hand the
 * object to either a field-by-field standard scheme or a compact tuple scheme. Presence is shared
 * state: age uses bit 0 of issetBitfield, the other three count as present when non-null, and both
 * schemes read and write only present values. Static metadata, built once when the class loads,
 * describes the four fields by name and wire id.
 */
package app.user;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;

public class UserInfo implements Struct<UserInfo, UserInfo.Field2>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC;
    private static final TField GENDER_FIELD_DESC;
    private static final TField AGE_FIELD_DESC;
    private static final TField ID_FIELD_DESC;
    private static final TField SOURCE_FIELD_DESC;
    private static final Map<Class<? extends Scheme2>, SchemeFactory> SCHEME_FACTORIES;
    public static final Map<Field2, FieldMetaData> META_DATA_MAP;
    /**
     * Only bit 0 is used, and it records whether age was assigned; an int cannot be null, so age
     * needs this flag while the object fields use null as absent.
     */
    private byte issetBitfield = 0;
    public Gender gender;
    public int age;
    public String id;
    public String source;
    /**
     * Set by the constructor to all four fields, in wire id order.
     */
    private Field2[] optionalFields;

    public UserInfo() {
        this.optionalFields = new Field2[]{Field2.GENDER, Field2.AGE, Field2.ID, Field2.SOURCE};
    }


    /**
     * Returns this so calls can be chained, for example new UserInfo().setGender(g).setAge(30);
     * passing null makes gender count as absent again.
     */
    public final UserInfo setGender(Gender gender) {
        this.gender = gender;
        return this;
    }


    // Intentionally empty.
    public static void validateGender() {
    }



    public static void validateSource() {
    }

    public static void validateId() {
    }

    public static void validate() throws TException {
    }

    /**
     * Unlike the other setters this also marks age present, so setAge(0) is still written even
     * though 0 equals the default value.
     */
    public final UserInfo setAge(int age){
        this.age = age;
        this.setAgeIsSet();
        return this;
    }
    /**
     * A null id marks the field absent; there is no separate presence flag for it.
     */
    public final UserInfo setId(String id){
        this.id = id;
        return this;
    }
    public final UserInfo setSource(String source){
        this.source = source;
        return this;
    }
    public final boolean isSetGender() {
        return this.gender != null;
    }

    public final boolean isSetAge() {
        // Reads bit 0 of issetBitfield, so a fresh object reports false even though age already
        // holds 0.
        return EncodingUtils.testBit(this.issetBitfield, 0);
    }

    public final boolean isSetId() {
        return this.id != null;
    }
    public final boolean isSetSource() {
        return this.source != null;
    }
    public final void setAgeIsSet() {
        // ORs in bit 0: a value of 0 becomes 1 and stays 1 on repeated calls, and no other bits
        // change.
        this.issetBitfield = (byte) (1 | this.issetBitfield);
    }

    @Override
    public final void read(Protocol protocol) throws TException {
        // The protocol must report StandardScheme or TupleScheme, the only two keys registered;
        // any other key makes get return null and the call fails with a NullPointerException.
        SCHEME_FACTORIES.get(protocol.getScheme()).getScheme().read(protocol, this);
    }


    static {
        // Runs once at class load and assigns every static final field; the TField descriptors
        // carry the wire ids 1 to 4 that the standard scheme's switch and Field2 also use.
        SCHEME_FACTORIES = new HashMap();
        SCHEME_FACTORIES.put(StandardScheme.class, new UserInfoStandardSchemeFactory((byte)0));
        SCHEME_FACTORIES.put(TupleScheme.class, new UserInfoTupleSchemeFactory((byte)0));
        Map<Field2, FieldMetaData> metaDataMap = new EnumMap(Field2.class);
        metaDataMap.put(Field2.GENDER, new FieldMetaData("gender", (byte)2, new StructMetaData(Gender.class)));
        metaDataMap.put(Field2.AGE, new FieldMetaData("age", (byte)2, new FieldValueMetaData((byte)8)));
        metaDataMap.put(Field2.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)11)));
        metaDataMap.put(Field2.SOURCE, new FieldMetaData("source", (byte)2, new FieldValueMetaData((byte)11)));
        STRUCT_DESC = new TStruct("UserInfo");
        GENDER_FIELD_DESC = new TField("gender", (byte)8, (short)1);
        AGE_FIELD_DESC = new TField("age", (byte)8, (short)2);
        ID_FIELD_DESC = new TField("id", (byte)11, (short)3);
        SOURCE_FIELD_DESC = new TField("source", (byte)11, (short)4);
        // Wrapped unmodifiable before being published and registered with FieldMetaData, so
        // callers cannot change the shared field descriptions.
        META_DATA_MAP = Collections.unmodifiableMap(metaDataMap);
        FieldMetaData.addStructMetaDataMap(UserInfo.class, META_DATA_MAP);
    }

    @Override
    public final void write(Protocol protocol) throws TException {
        // Same dispatch as read, so data written with one scheme must be read back through a
        // protocol reporting the same scheme.
        SCHEME_FACTORIES.get(protocol.getScheme()).getScheme().write(protocol, this);
    }




    @Override
    public String toString() {
        // Lists only present fields, comma-separated in id order; for example age 30 and id "a"
        // with gender and source unset give UserInfo(age:30, id:a).
        StringBuilder builder = new StringBuilder("UserInfo(");
        boolean first = true;
        if (this.isSetGender()) {
            builder.append("gender:");
            if (this.gender == null) {
                builder.append("null");
            } else {
                builder.append(this.gender);
            }
            first = false;
        }
        if (this.isSetAge()) {
            // The first flag keeps a separator from being placed before the first field printed.
            if (!first) {
                builder.append(", ");
            }
            builder.append("age:");
            builder.append(this.age);
            first = false;
        }

        if (this.isSetId()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append("id:");
            if (this.id == null) {
                builder.append("null");
            } else {
                builder.append(this.id);
            }
            first = false;
        }
        if (this.isSetSource()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append("source:");
            if (this.source == null) {
                builder.append("null");
            } else {
                builder.append(this.source);
            }
            first = false;
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Self-describing encoding where each value is preceded by its field header, so fields may
     * arrive in any order and unknown ones can be skipped.
     */
    private static class UserInfoStandardScheme extends StandardScheme {
        private UserInfoStandardScheme() {

        }

        /**
         * The byte argument is ignored; it only gives the factory a non-private way to reach the
         * private constructor.
         */
        UserInfoStandardScheme(byte b) {
            this();
        }

        @Override
        public final void read(Protocol protocol, Struct struct) throws TException {
            UserInfo struct2 = (UserInfo)struct;
            protocol.readStructBegin();
            // Loops until a field header with type 0 marks the end of the struct; fields missing
            // from the input keep whatever value this object already held.
            while(true) {
                TField field = protocol.readFieldBegin();
                if (field.type == 0) {
                    protocol.readStructEnd();
                    UserInfo.validate();
                    return;
                }

                // Ids other than 1 to 4 fall out of the switch to the skip below, so input
                // carrying extra fields still reads.
                switch(field.id) {
                    case 1:
                        // A known id with an unexpected wire type is skipped and leaves the field
                        // unchanged. Type 8 is read as an int and type 11 as a string, matching
                        // the TField entries.
                        if (field.type == 8) {
                            struct2.gender = Gender.findByValue(protocol.readI32());
                            UserInfo.validateGender();
                            continue;
                        }
                        ProtocolUtil.skip(protocol, field.type);
                        continue;
                    case 2:
                        if (field.type == 8) {
                            // Marking age present here keeps a decoded age, even 0, from being
                            // dropped on the next write.
                            struct2.age = protocol.readI32();
                            struct2.setAgeIsSet();
                            continue;
                        }
                        ProtocolUtil.skip(protocol, field.type);
                        continue;
                    case 3:
                        if (field.type == 11) {
                            struct2.id = protocol.readString();
                            UserInfo.validateId();
                            continue;
                        }
                        ProtocolUtil.skip(protocol, field.type);
                        continue;
                    case 4:
                        if (field.type == 11) {
                            struct2.source = protocol.readString();
                            UserInfo.validateSource();
                            continue;
                        }
                        ProtocolUtil.skip(protocol, field.type);
                        continue;
                }
                ProtocolUtil.skip(protocol, field.type);
            }

        }

        @Override
        public final void write(Protocol protocol, Struct struct) throws TException {
            UserInfo struct2 = (UserInfo)struct;
            UserInfo.validate();
             TStruct structDesc = UserInfo.STRUCT_DESC;
             // Each present field goes out as a header from the static descriptors followed by its
             // value; gender is written as the integer from getValue.
             protocol.writeStructBegin();
             if (struct2.gender != null && struct2.isSetGender()) {
                 protocol.writeFieldBegin(UserInfo.GENDER_FIELD_DESC);
                 protocol.writeI32(struct2.gender.getValue());
             }
             if (struct2.isSetAge()) {
                 protocol.writeFieldBegin(UserInfo.AGE_FIELD_DESC);
                 protocol.writeI32(struct2.age);
             }
             if (struct2.id != null && struct2.isSetId()) {
                 protocol.writeFieldBegin(UserInfo.ID_FIELD_DESC);
                 protocol.writeString(struct2.id);
             }
             if (struct2.source != null && struct2.isSetSource()) {
               protocol.writeFieldBegin(UserInfo.SOURCE_FIELD_DESC);
               protocol.writeString(struct2.source);
             }
             // This stop marker is what ends the loop in read.
             protocol.writeFieldStop();
             protocol.writeStructEnd();
        }
    }

    /**
     * Compact encoding with no headers: a 4-bit presence mask comes first, then the present values
     * in id order, so reader and writer must agree on the field list and its order.
     */
    private static class UserInfoTupleScheme extends TupleScheme {

        private UserInfoTupleScheme() {
        }

        UserInfoTupleScheme(byte b) {
            this();
        }
        @Override
        public final void read(Protocol protocol, Struct struct) throws TException {
            UserInfo struct2 = (UserInfo) struct;
            TupleProtocol proto = (TupleProtocol)protocol;
            // Bit i follows Field2 order (0 gender, 1 age, 2 id, 3 source); for example, a mask
            // with bits 1 and 3 set means an int and then a string follow.
            BitSet map = proto.readBitSet(4);
            if (map.get(0)) {
                struct2.gender = Gender.findByValue(proto.readI32());
                UserInfo.validateGender();
            }

            if (map.get(1)) {
                struct2.age = proto.readI32();
                struct2.setAgeIsSet();
            }
            if (map.get(2)) {
                struct2.id = proto.readString();
                UserInfo.validateId();
            }
            if (map.get(3)) {
                struct2.source = proto.readString();
                UserInfo.validateSource();
            }

        }

        @Override
        public final void write(Protocol protocol, Struct struct) throws TException {
            UserInfo struct2 = (UserInfo)struct;
            TupleProtocol proto = (TupleProtocol) protocol;
            // Built from the same presence checks as the values written below, so every set bit is
            // followed by exactly one value.
            BitSet bits = new BitSet();
            if (struct2.isSetGender()) {
                bits.set(0);
            }
            if (struct2.isSetAge()) {
                bits.set(1);
            }
            if (struct2.isSetId()) {
                bits.set(2);
            }
            if (struct2.isSetSource()) {
                bits.set(3);
            }
            proto.writeBitSet(bits, 4);
            if (struct2.isSetGender()) {
                // isSetGender has already ensured gender is non-null here.
                proto.writeI32(struct2.gender.getValue());
            }
            if (struct2.isSetAge()) {
                proto.writeI32(struct2.age);
            }
            if (struct2.isSetId()) {
                proto.writeString(struct2.id);
            }
          if (struct2.isSetSource()) {
            proto.writeString(struct2.source);
          }
        }
    }

    /**
     * Ties each field to its wire id and name; the ids match the TField descriptors and the
     * standard scheme's switch cases.
     */
    public enum Field2 implements FieldIdEnum {
        GENDER((short)1, "gender"),
        AGE((short)2, "age"),
        ID((short)3, "id"),
      SOURCE((short)4, "source");
        /**
         * Filled by the static block below, mapping each fieldName to its constant with one entry
         * per field.
         */
        private static final Map<String, Field2> BY_NAME = new HashMap<>();
        private final short thriftId;
        private final String fieldName;

        private Field2(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getThriftId() {
            return this.thriftId;
        }

        static {
            Iterator iterator = EnumSet.allOf(Field2.class).iterator();
            while (iterator.hasNext()) {
                Field2 field = (Field2)iterator.next();
                BY_NAME.put(field.fieldName, field);
            }
        }
    }

    /**
     * Registered in SCHEME_FACTORIES under StandardScheme; each getScheme call returns a new
     * scheme object, and the scheme holds no fields.
     */
    private static class UserInfoStandardSchemeFactory implements SchemeFactory {

        private UserInfoStandardSchemeFactory() {
        }

        UserInfoStandardSchemeFactory(byte b) {
            this();
        }

        @Override
        public final Scheme2 getScheme() {
            return new UserInfoStandardScheme((byte)0);
        }
    }

    /**
     * Registered under TupleScheme and, like the standard factory, creates a new scheme on every
     * call.
     */
    private static class UserInfoTupleSchemeFactory implements SchemeFactory {

        private UserInfoTupleSchemeFactory() {
        }
        UserInfoTupleSchemeFactory(byte b) {
            this();
        }
        @Override
        public final Scheme2 getScheme() {
            return new UserInfoTupleScheme((byte)0);
        }
    }
}
