package com.alvilin.common.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * "(1,2,3)" for an SQL "in" clause; an empty or null list gives "()".
     */
    public static String toSqlList(List<Integer> values) {
        StringBuilder sb = new StringBuilder("(");
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(values.get(i).intValue());
            }
        }
        return sb.append(')').toString();
    }
}
