package com.alvilin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CollectionUtilTest {

    @Test
    public void sqlListForInClauses() {
        assertEquals("(1,2,30)", CollectionUtil.toSqlList(Arrays.asList(1, 2, 30)));
        assertEquals("(7)", CollectionUtil.toSqlList(Arrays.asList(7)));
        assertEquals("()", CollectionUtil.toSqlList(new ArrayList<Integer>()));
        assertEquals("()", CollectionUtil.toSqlList(null));
        assertTrue(CollectionUtil.isEmpty((java.util.Collection<?>) null));
    }
}
