/*
 * Stand-in for a piece of the serialization runtime UserInfo is written against (its own names for
 * it, in its package); the encoding itself is libthrift's.
 */
package app.user;

import org.apache.thrift.EncodingUtils;

public final class BitFieldUtil {

    private BitFieldUtil() {
    }

    public static boolean testBit(byte bits, int position) {
        return EncodingUtils.testBit(bits, position);
    }
}
