package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/**
 * A UserInfo keeps the fields that were set, and only those, through the standard scheme (binary
 * protocol) and the tuple scheme.
 */
public class UserInfoTest {

    private static void assertOnlyGenderAgeAndId(UserInfo back) {
        assertEquals(Gender.FEMALE, back.gender);
        assertEquals(0, back.age);
        assertEquals("u1", back.id);
        assertNull(back.source);
        assertFalse(back.isSetSource());
        assertEquals("UserInfo(gender:FEMALE, age:0, id:u1)", back.toString());
    }

    @Test
    public void theSetFieldsComeBackThroughTheStandardAndTupleSchemes() throws Exception {
        // age 0 is set all the same: its bit, not its value, says so
        UserInfo info = new UserInfo().setGender(Gender.FEMALE).setAge(0).setId("u1");

        TMemoryBuffer binary = new TMemoryBuffer(64);
        info.write(new Protocol(new TBinaryProtocol(binary)));
        UserInfo back = new UserInfo();
        back.read(new Protocol(new TBinaryProtocol(binary)));
        assertOnlyGenderAgeAndId(back);

        TMemoryBuffer tuple = new TMemoryBuffer(64);
        info.write(new TupleProtocol(new TTupleProtocol(tuple)));
        back = new UserInfo();
        back.read(new TupleProtocol(new TTupleProtocol(tuple)));
        assertOnlyGenderAgeAndId(back);
    }
}
