/*
 * LinkedHashMap that caps its size. After each insertion it drops the least recently accessed
 * entry once the size goes past maxSize.
 */
package com.vallenix.gradepro.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedSizeHashMap<K,V> extends LinkedHashMap<K,V> {

    protected int maxElements;

    public FixedSizeHashMap(int maxSize) {
        // true selects access order, so a get also moves its entry to the newest end.
        super(maxSize, 0.75F, true);
        maxElements = maxSize;
    }

    // 超过最大容量时移除最久未访问的条目
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        // With maxSize 3, adding a fourth key evicts the entry that was least recently read or
        // written.
        return size() > maxElements;
    }
}
