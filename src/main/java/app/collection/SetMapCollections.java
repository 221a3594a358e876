/*
 * Exposes an array-backed store as a Set of its entries through three hooks that subclasses
 * implement: the size, the entry at an index and removal at an index. The iterator walks indexes
 * upward from 0 and rereads the size on each hasNext call.
 */
package app.collection;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A Set view over an array-backed collection, which gives its size, its entries by index and
 * removal by index.
 */
public abstract class SetMapCollections<K, V> {

    public KeySet keySet;

    protected abstract int colGetSize();

    protected abstract Object colGetEntry(int index);

    protected abstract void colRemoveAt(int index);

    public final class KeySet extends AbstractSet<K> {

        @Override
        public Iterator<K> iterator() {
            return new Iterator<K>() {
                int index = 0;
                boolean canRemove = false;

                @Override
                public boolean hasNext() {
                    return index < colGetSize();
                }

                @SuppressWarnings("unchecked")
                @Override
                public K next() {
                    if (!hasNext()) throw new NoSuchElementException();
                    canRemove = true;
                    return (K) colGetEntry(index++);
                }

                @Override
                public void remove() {
                    if (!canRemove) throw new IllegalStateException();
                    // Decrementing first targets the entry that next just returned; later entries
                    // slide down into that index, so the following next returns the entry after
                    // it.
                    colRemoveAt(--index);
                    canRemove = false;
                }
            };
        }

        @Override
        public int size() {
            return colGetSize();
        }
    }
}
