/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ProtocolUtil {

    private ProtocolUtil() {
    }

    /** Reads past a value of the type. */
    public static void skip(Protocol protocol, byte type) throws TException {
        TProtocolUtil.skip(protocol.protocol, type);
    }
}
