/*
 * Backs the Set view with an ArraySet, reading its size and values array directly and removing
 * through its removeAt.
 */
package app.collection;

/**
 * The Set view of an ArraySet.
 */
public class SetViewCollections<E> extends SetMapCollections<E, E> {

    public final ArraySet<E> set;

    public SetViewCollections(ArraySet<E> set) {
        this.set = set;
    }

    @Override
    protected int colGetSize() {
        return set.size;
    }

    @Override
    protected Object colGetEntry(int index) {
        // index is below size, as the iterator checks before calling.
        return set.values[index];
    }

    @Override
    protected void colRemoveAt(int index) {
        set.removeAt(index);
    }
}
