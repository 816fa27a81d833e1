package com.mivorio.dev295341.app767228;

import java.util.Arrays;

/**
 * Ring pool of elements.
 *
 * @param <E> element type
 */
public abstract class ElementRingPool<E> {

    // Circular array of elements, reused to implement a ring pool
    private E[] elements = null;
    /**
     * Number of logical entries, as last passed to ensureCapacity.
     */
    private int size;

    // Index of the entry held in each slot of "elements", -1 if none
    private int[] positions = null;

    private int growthStep;
    private int smallCapacityLimit;

    protected ElementRingPool(int growthStep, int smallCapacityLimit) {
        this.growthStep = growthStep;
        this.smallCapacityLimit = smallCapacityLimit;
    }

    protected abstract E[] newElementArray(int capacity);
    protected abstract E createElement();
    protected abstract void recycleElement(E element);

    public final void ensureCapacity(int requiredCapacity, int nbElements) {
        // Only an existing array is grown here; the first array is built further down. Growth
        // rounds up past requiredCapacity to a multiple of growthStep. For example, a step of 16
        // and a required 40 give 48.
        if (elements == null || requiredCapacity <= elements.length) {
            // enough capacity
        } else {
            // new capacity
            int newCapacity = growthStep * (1 + requiredCapacity / growthStep);
            if (positions != null) {
                // Grow existing elements array and move old elements to their new slots
                if (elements == null || elements.length < positions.length) {
                    // Rule: positions is never longer than elements, because each positions slot
                    // describes the element in the same slot.
                    throw new IllegalStateException("positions.length > elements.length");
                }
                E[] biggerElements = newElementArray(newCapacity);
                int[] biggerPositions = new int[newCapacity];
                Arrays.fill(biggerPositions, -1);

                // Keep elements that hold an entry, recycle the others
                for (int i = 0; i < positions.length; i++) {
                    int pos = positions[i];
                    if (pos != -1) {
                        // Each entry moves to its index modulo the new length. For example, index
                        // 37 moves from slot 5 of 16 to slot 37 of 48.
                        int newPos = pos % newCapacity;
                        biggerElements[newPos] = elements[i];
                        biggerPositions[newPos] = pos;
                    } else if (elements[i] != null) {
                        // Slots that hold no entry give their element back through recycleElement
                        // instead of carrying it over.
                        recycleElement(elements[i]);
                    }
                }
                elements = biggerElements;
                positions = biggerPositions;
            } else if (elements != null) {
                // Grow existing elements array (and copy old elements)
                E[] biggerElements = newElementArray(newCapacity);

                // Without positions, slot i holds entry i, so a straight copy keeps every index in
                // place.
                System.arraycopy(elements, 0, biggerElements, 0, elements.length);
                elements = biggerElements;
            }
        }

        if (elements == null) {
            // Up to smallCapacityLimit entries get a plain array of exactly nbElements. Larger
            // counts get a ring of at least growthStep slots, all marked -1.
            if (nbElements <= smallCapacityLimit) {
                // One slot per element, no ring
                elements = newElementArray(nbElements);
                positions = null;
            } else {
                // Set an array with at least requiredCapacity elements, used as a ring
                int newCapacity = Math.max(requiredCapacity, growthStep);
                elements = newElementArray(newCapacity);

                positions = new int[newCapacity];
                Arrays.fill(positions, -1);
            }
        }
        // Size is updated on every call, even when no array changes.
        size = nbElements;
    }

    public final E getElement(int index) {
        // Passing the current length means this call never grows an existing array; it only builds
        // the first one.
        ensureCapacity(elements != null ? elements.length : growthStep, size);

        if (elements != null) {
            // Here the index is used directly as the slot, so it must be below elements.length.
            if (elements.length >= size) {
                // All items can be placed exactly in elements
                if (elements[index] == null) {
                    elements[index] = createElement();
                }
            } else {
                // Several items share each slot of the elements ring pool
                int posInElements = index % elements.length;

                // Several indexes share one slot. With 16 slots, indexes 3, 19 and 35 all land in
                // slot 3. A different index taking the slot recycles the element first.
                if (elements[posInElements] == null) {
                    elements[posInElements] = createElement();
                } else if (positions == null || positions[posInElements] != index) {
                    // Slot is re-used, recycle the previous element
                    recycleElement(elements[posInElements]);
                }

                if (positions != null) {
                    // elements used as a ring with several positions for one slot
                    positions[posInElements] = index;
                }
            }
        }
        return elements != null ? elements[index % elements.length] : null;
    }
}
