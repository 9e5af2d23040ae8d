/*
 * Keeps three maps per integer id, holding integer, object and string values, in one shared
 * instance so that one caller can store them and another can take them back later. The take
 * methods remove what they return. A second take for the same id therefore returns null, and each
 * of the three maps stays stored until its own take method is called.
 */
package com.alvilin.livevideo.ads;

import java.util.HashMap;

public final class DataCache {
    private HashMap<Integer, HashMap<String, Integer>> intMaps = new HashMap();
    private HashMap<Integer, HashMap<String, Object>> objectMaps = new HashMap();
    private HashMap<Integer, HashMap<String, String>> stringMaps = new HashMap();
    private static DataCache instance;

// ================ 成员变量结束 ================

    private DataCache() {

    }

    public static DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * All three maps are stored under the same id, and any maps already held for that id are
     * replaced.
     */
    public final void store(Integer dataId, HashMap<String, Integer> intHashMap,
            HashMap<String, Object> objectHashMap, HashMap<String, String> stringHashMap) {
        intMaps.put(dataId, intHashMap);
        objectMaps.put(dataId, objectHashMap);
        stringMaps.put(dataId, stringHashMap);
    }

    public final HashMap<String, Integer> takeIntMap(Integer dataId) {
        return intMaps.remove(dataId);
    }

    public final HashMap<String, Object> takeObjectMap(Integer dataId) {
        return objectMaps.remove(dataId);
    }

    public final HashMap<String, String> takeStringMap(Integer dataId) {
        return stringMaps.remove(dataId);
    }

}
