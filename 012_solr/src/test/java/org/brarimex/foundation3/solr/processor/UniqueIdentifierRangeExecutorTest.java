/*
 * Checks that UniqueIdentifierRangeExecutor runs a predicate over ranges on a ForkJoinPool. It
 * returns true only when every call returns true, and returns false instead of throwing once its
 * pool has been shut down.
 */
package org.brarimex.foundation3.solr.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;

import org.junit.Test;

public class UniqueIdentifierRangeExecutorTest {

    @Test
    public void everyRangeOnceAndFailuresAndCancellation() {
        ForkJoinPool pool = new ForkJoinPool(3);
        Set<String> seen = ConcurrentHashMap.newKeySet();
        UniqueIdentifierRangeExecutor executor = new UniqueIdentifierRangeExecutor(pool);
        assertTrue(executor.execute(16, 2, range -> seen.add(range.minAsString())));
        // With these arguments, eight distinct min strings are recorded.
        assertEquals(8, seen.size());
        assertFalse(executor.execute(16, 2, range -> !range.minAsString().startsWith("0")));

        pool.shutdown();
        assertFalse(executor.execute(16, 2, range -> true));
    }
}
