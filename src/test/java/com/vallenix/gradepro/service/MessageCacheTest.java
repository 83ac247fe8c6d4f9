/*
 * Checks that MessageCache holds 64 entries and that a 65th evicts the entry used longest ago, not
 * the one inserted first.
 */
package com.vallenix.gradepro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MessageCacheTest {

    @Test
    public void cacheIsBoundedAndDropsTheLeastRecentlyUsed() {
        MessageCache.put(1, 4, "first", null, null);
        for (int id = 2; id <= 64; id++) {
            MessageCache.put(id, 4, "c" + id, null, null);
        }
        assertEquals("first", MessageCache.get(1));
        // Reading id 1 just above left id 2 as the least recently used, so id 2 is the one
        // dropped.
        MessageCache.put(65, 4, "c65", null, null);
        assertNull(MessageCache.get(2));
        assertEquals("first", MessageCache.get(1));
        assertEquals("c65", MessageCache.get(65));
    }
}
