package com.mivorio.dev295341.app767228;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ElementRingPoolTest {

    /** Growth step 16; more than 8 entries make a ring. */
    static class Pool extends ElementRingPool<Object> {
        final List<Object> recycled = new ArrayList<>();

        Pool() {
            super(16, 8);
        }

        @Override
        protected Object[] newElementArray(int capacity) {
            return new Object[capacity];
        }

        @Override
        protected Object createElement() {
            return new Object();
        }

        @Override
        protected void recycleElement(Object element) {
            recycled.add(element);
        }
    }

    @Test
    public void ringHandsOutOneElementPerIndexAndRecyclesReusedSlots() {
        Pool pool = new Pool();
        pool.ensureCapacity(16, 100);
        Object three = pool.getElement(3);
        assertSame(three, pool.getElement(3));
        assertTrue(pool.recycled.isEmpty());

        // Index 19 takes slot 3 of the 16: the element is recycled and handed out again.
        assertSame(three, pool.getElement(19));
        assertEquals(1, pool.recycled.size());
        assertSame(three, pool.recycled.get(0));
        assertNotSame(three, pool.getElement(4));
    }

    @Test
    public void plainModeAndGrowthInSteps() {
        Pool plain = new Pool();
        plain.ensureCapacity(4, 4);
        Object two = plain.getElement(2);
        assertNotSame(two, plain.getElement(3));
        plain.ensureCapacity(10, 10);
        assertSame(two, plain.getElement(2));
        plain.getElement(9);   // grown to 16 slots, one per index
        assertTrue(plain.recycled.isEmpty());

        // A ring of 16 grows to 48 (40 rounded up past a multiple of 16): index 19 keeps its
        // element in slot 19, and 35 no longer shares slot 3 with it.
        Pool ring = new Pool();
        ring.ensureCapacity(16, 100);
        Object nineteen = ring.getElement(19);
        ring.ensureCapacity(40, 100);
        assertSame(nineteen, ring.getElement(19));
        assertNotSame(nineteen, ring.getElement(35));
        assertSame(nineteen, ring.getElement(19));
        assertTrue(ring.recycled.isEmpty());
        ring.getElement(67);   // 67 % 48 == 19
        assertEquals(1, ring.recycled.size());
    }
}
