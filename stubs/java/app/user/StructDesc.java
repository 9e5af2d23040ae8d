/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.protocol.TStruct;

public class StructDesc {

    final TStruct struct;

    public StructDesc(String name) {
        struct = new TStruct(name);
    }
}
