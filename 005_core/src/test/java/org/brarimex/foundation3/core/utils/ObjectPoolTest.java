package org.brarimex.foundation3.core.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void reusesFreedInstancesAndMakesNewOnes() {
        ObjectPool<StringBuilder> pool = new ObjectPool<StringBuilder>(StringBuilder.class);
        StringBuilder first = pool.getInstance();
        assertNotSame(first, pool.getInstance());
        pool.freeInstance(first);
        assertSame(first, pool.getInstance());
        assertNotSame(first, pool.getInstance());
    }
}
