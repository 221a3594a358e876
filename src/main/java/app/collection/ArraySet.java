/*
 * Keeps a set as two parallel arrays, hashes and values, ordered so that HashSearch.binarySearch
 * can find an element's hash and a short scan over equal hashes can find the element itself.
 * Adding inserts at the returned insertion point and shifts the tail right. Removing shifts the
 * tail back and may shrink storage. Arrays of length 4 and 8 are recycled through two static free
 * lists that every instance shares under the class lock, so allocArrays and freeArrays are paired
 * around each resize. Iteration goes through a SetMapCollections view that is created on first
 * use.
 */
package app.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet<E> implements Collection<E>, java.util.Set<E> {

    /**
     * Shared zero-length arrays used by every empty instance; freeArrays ignores them because
     * their length is neither 4 nor 8.
     */
    public static final int[] emptyHashes = new int[0];
    public static final Object[] emptyObjects = new Object[0];

    /**
     * Upper bound on how many arrays each free list holds; freeArrays drops any array beyond it.
     */
    private static final int CACHE_SIZE = 10;
    /**
     * Head of a linked list of spare value arrays: slot 0 of each holds the next spare array and
     * slot 1 its matching hashes array.
     */
    public static Object[] spareArrays4; // Sized 4
    public static int spareArrays4Size;
    public static Object[] spareArrays8; // Sized 8
    public static int spareArrays8Size;

    public int[] hashes;
    public Object[] values;
    public int size;
    public SetMapCollections<E, E> mapView;

    /**
     * For sizes 4 and 8, takes the head pair from the matching free list when one is available,
     * unlinks it and clears its two link slots so no stale references remain. Any other size, or
     * an empty list, gets fresh arrays. Both fields are overwritten, so callers must keep the old
     * arrays beforehand.
     */
    public final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArraySet.class) {
                final Object[] array = spareArrays8;
                if (array != null) {
                    values = array;
                    spareArrays8 = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    spareArrays8Size--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArraySet.class) {
                final Object[] array = spareArrays4;
                if (array != null) {
                    values = array;
                    spareArrays4 = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    spareArrays4Size--;
                    return;
                }
            }
        }
        hashes = new int[size];
        values = new Object[size];
    }

    /**
     * Picks the free list by hashes length and pushes the pair onto it, storing the list link and
     * the hashes in slots 0 and 1 and nulling slots size-1 down to 2. Pairs of any other length,
     * or arriving when the list already holds CACHE_SIZE, are left to the garbage collector. The
     * caller must stop using both arrays afterwards.
     */
    public static void freeArrays(final int[] hashes, final Object[] array, final int size) {
        if (hashes.length == 8) {
            synchronized (ArraySet.class) {
                if (spareArrays8Size < CACHE_SIZE) {
                    array[0] = spareArrays8;
                    array[1] = hashes;
                    for (int i = size - 1; i >= 2; i--)
                        array[i] = null;
                    spareArrays8 = array;
                    spareArrays8Size++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArraySet.class) {
                // Only cache if we haven't yet reached the cache size.
                if (spareArrays4Size < CACHE_SIZE) {
                    array[0] = spareArrays4;
                    array[1] = hashes;
                    for (int i = size - 1; i >= 2; i--)
                        array[i] = null;
                    spareArrays4 = array;
                    spareArrays4Size++;
                }
            }
        }
    }

    /**
     * Create a new empty set with the default capacity.
     */
    public ArraySet() {
        this(0);
    }

    /**
     * Create a new empty set with the given initial capacity.
     */
    public ArraySet(int capacity) {
        // Capacity 0 shares the empty arrays, so nothing is allocated until the first add.
        if (capacity == 0) {
            hashes = emptyHashes;
            values = emptyObjects;
        } else
            allocArrays(capacity);
        size = 0;
    }

    /**
     * Make the array map empty. All storage is released.
     */
    @Override
    public void clear() {
        // Skipped when the set is already empty, so the shared empty arrays are never handed to
        // freeArrays.
        if (size != 0) {
            freeArrays(hashes, values, size);
            hashes = emptyHashes;
            values = emptyObjects;
            size = 0;
        }
    }

    @Override
    public boolean add(E value) {
        final int oIndex;
        int hash;
        // Null is stored under hash 0 and found by identity in indexOfNull, since it has no equals
        // method.
        if (value == null) {
            hash = 0;
            oIndex = indexOfNull();
        } else {
            hash = value.hashCode();
            oIndex = indexOfValue(value, hash);
        }

        if (oIndex >= 0)
            return false;

        // A negative search result is the complement of the insertion point, so ~ recovers it.
        final int index = ~oIndex;
        if (size >= hashes.length) {
            // Growth steps go 0 to 4, 4 to 8, then up by half, for example 8 to 12 and 12 to 18;
            // the first two sizes let allocArrays draw from the caches.
            final int n = size >= (4 * 2) ? (size + (size >> 1))
                    : (size >= 4 ? (4 * 2) : 4);

            final int[] ohashes = hashes;
            final Object[] ovalues = values;

            allocArrays(n);

            if (hashes.length > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
                System.arraycopy(ovalues, 0, values, 0, ovalues.length);
            }

            // The old arrays are released only after the copy, because freeArrays overwrites their
            // first slots.
            freeArrays(ohashes, ovalues, size);
        }

        // Opens a gap at index by shifting the tail one place right; appending at the end needs no
        // shift.
        if (index < size) {
            System.arraycopy(hashes, index, hashes, index + 1, size - index);
            System.arraycopy(values, index, values, index + 1, size - index);
        }

        hashes[index] = hash;
        values[index] = value;
        size++;

        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Grows once up front to room for every incoming element, counting each as new, so the add
        // calls below need not resize one step at a time.
        final int N = size + collection.size();
        final int[] ohashes = hashes;
        if (ohashes.length < N) {
            final Object[] ovalues = values;
            allocArrays(N);
            if (size > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, size);
                System.arraycopy(ovalues, 0, values, 0, size);
            }
            freeArrays(ohashes, ovalues, size);
        }

        boolean added = false;
        // With |= every element is still added after the first success; the result is true if any
        // add changed the set.
        for (E elm : collection)
            added |= add(elm);

        return added;
    }

    /**
     * Check whether a value exists in the array.
     *
     * @param value The value to search for.
     * @return Returns true if the value exists, else false.
     */
    @Override
    public boolean contains(Object value) {
        return indexOf(value) >= 0;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object object : collection) {
            if (!contains(object))
                return false;
        }
        return true;
    }

    /**
     * Returns the index of a value in the set.
     *
     * @param value The value to search for.
     * @return Returns the index of the value if it exists, >=0; else a negative
     * integer indicating the insertion point into the array for this value:
     * <code>-index - 1</code>.
     */
    public final int indexOfValue(Object value, final int hash) {
        final int N = size;
        if (N == 0)
            return -1;

        final int index = HashSearch.binarySearch(hashes, N, hash);
        if (index < 0)
            return index;

        // The binary search may land anywhere inside a run of equal hashes, so the exact match is
        // checked here, then forward, then backward.
        if (value.equals(values[index]))
            return index;

        int end;
        // Example: hashes [3,5,5,7] and a new value with hash 5 that equals no element. Whichever
        // 5 the search hits, this loop ends with end at 3, and ~3 tells add to insert after the
        // run.
        for (end = index + 1; end < N && hashes[end] == hash; end++) {
            if (value.equals(values[end]))
                return end;
        }

        for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
            if (value.equals(values[i]))
                return i;
        }

        return ~end;
    }

    /**
     * Works like indexOfValue for null: it searches hash 0 and compares by identity, because other
     * elements with hash 0 may share the run.
     */
    public final int indexOfNull() {
        final int N = size;
        if (N == 0)
            return -1;

        final int index = HashSearch.binarySearch(hashes, N, 0);
        if (index < 0)
            return index;

        if (values[index] == null)
            return index;

        int end;
        for (end = index + 1; end < N && hashes[end] == 0; end++) {
            if (values[end] == null)
                return end;
        }

        for (int i = index - 1; i >= 0 && hashes[i] == 0; i--) {
            if (values[i] == null)
                return i;
        }

        return ~end;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object instanceof Set) {
            Set<?> set = (Set<?>) object;
            if (size != set.size())
                return false;

            // Another set's contains may throw on a null element or a foreign type; both cases
            // count as not equal.
            try {
                for (int i = 0; i < size; i++) {
                    Object key = values[i];
                    if (!set.contains(key))
                        return false;
                }
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Remove the value at the given index.
     *
     * @param index The desired index, must be between 0 and {@link #size()} -1.
     * @return Returns the removed value.
     * @throws ArrayIndexOutOfBoundsException when <code>index</code> would
     * be outside
     * the allowed range of
     * indices.
     * @see #indexOf
     */
    @SuppressWarnings("unchecked")
    public E removeAt(int index) {
        // Read before any shift or release, since both can move or clear the slot.
        final Object old = values[index];
        // Removing the last element releases storage and goes back to the shared empty arrays.
        if (size <= 1) {
            freeArrays(hashes, values, size);
            hashes = emptyHashes;
            values = emptyObjects;
            size = 0;
        } else {
            // Shrinks when capacity exceeds 8 and less than a third of it is used. For example,
            // capacity 18 with size 5 drops to 8, and capacity 36 with size 10 drops to 15. The
            // old arrays are longer than 8, so freeArrays would not cache them.
            if (hashes.length > (4 * 2) && size < hashes.length / 3) {
                final int n = size > (4 * 2) ? (size + (size >> 1))
                        : (4 * 2);
                final int ohashes[] = hashes;
                final Object[] ovalues = values;
                allocArrays(n);

                // size is decremented first, so size - index counts the elements after the removed
                // one.
                size--;
                if (index > 0) {
                    System.arraycopy(ohashes, 0, hashes, 0, index);
                    System.arraycopy(ovalues, 0, values, 0, index);
                }
                if (index < size) {
                    System.arraycopy(ohashes, index + 1, hashes, index, size - index);
                    System.arraycopy(ovalues, index + 1, values, index, size - index);
                }
            } else {
                size--;
                if (index < size) {
                    System.arraycopy(hashes, index + 1, hashes, index, size - index);
                    System.arraycopy(values, index + 1, values, index, size - index);
                }
                // Clears the vacated slot so the array no longer holds the removed element; hash
                // slots past size are ignored.
                values[size] = null;
            }
        }
        return (E) old;
    }

    @Override
    public int hashCode() {
        // Sums the stored hashes, with 0 for null, which matches the Set rule that a set's hash is
        // the sum of its elements' hashes.
        final int[] hashes = this.hashes;
        int result = 0;
        for (int i = 0, N = size; i < N; i++)
            result += hashes[i];

        return result;
    }

    /**
     * Return the index of <var>value</var> in the set, <0 if it is not in the
     * set.
     */
    public int indexOf(Object value) {
        return value == null ? indexOfNull() : indexOfValue(value, value.hashCode());
    }

    @Override
    public boolean isEmpty() {
        return size <= 0;
    }

    @Override
    public Iterator<E> iterator() {
        if (mapView == null)
            mapView = new SetViewCollections(this);

        SetMapCollections<E, E> view = mapView;
        if (view.keySet == null)
            view.keySet = view.new KeySet();
        return view.keySet.iterator();
    }

    @Override
    public boolean remove(Object object) {
        final int index = indexOf(object);
        if (index >= 0) {
            removeAt(index);
            return true;
        } else
            return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean removed = false;
        for (Object elm : collection)
            removed |= remove(elm);

        return removed;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean removed = false;
        // Walks from the end so that removeAt's leftward shift never moves an unchecked element
        // past the cursor.
        for (int i = size - 1; i >= 0; i--) {
            if (!collection.contains(values[i])) {
                removeAt(i);
                removed = true;
            }
        }

        return removed;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Object[] toArray() {
        Object[] array = new Object[size];
        System.arraycopy(values, 0, array, 0, size);
        return array;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        // An array that is too small is replaced by a new one of the same component type. A larger
        // array gets null just after the last element, as the Collection contract specifies.
        if (array.length < size) {
            @SuppressWarnings("unchecked")
            T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
            array = newArray;
        }
        System.arraycopy(values, 0, array, 0, size);
        if (array.length > size)
            array[size] = null;
        return array;
    }

    /**
     * This implementation returns a string that has the format {v1, v2, ..., vN}.
     * For a set
     * that includes itself as an element, the element is replaced by "(this Set)".
     */
    @Override
    public String toString() {
        if (isEmpty())
            return "{}";
        StringBuilder buffer = new StringBuilder(size * 14);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0)
                buffer.append(", ");
            Object value = values[i];
            // The identity test stops endless recursion when the set contains itself.
            if (value != this)
                buffer.append(value);
            else
                buffer.append("(this Set)");
        }
        buffer.append('}');
        return buffer.toString();
    }

}
