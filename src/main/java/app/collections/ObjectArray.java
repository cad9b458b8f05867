package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable array of objects, read through its public {@link #items} and {@link #size} as well
 * as by index. Equality of items is by {@code equals}.
 */
public class ObjectArray<T> implements Iterable<T> {
    /** The backing array; only the first {@link #size} entries are items. */
    public Object[] items;
    /** The number of items. */
    public int size;

    /** An empty array with room for {@code capacity} items. */
    public ObjectArray(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    /** A copy of {@code other}. */
    public ObjectArray(ObjectArray<? extends T> other) {
        this(other.size);
        System.arraycopy(other.items, 0, items, 0, other.size);
        size = other.size;
    }

    /** Appends {@code item}. */
    public void add(T item) {
        if (size == items.length) {
            Object[] grown = new Object[Math.max(8, size * 2)];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = item;
    }

    /** Appends every item of {@code array}. */
    public void addArray(T[] array) {
        for (T item : array) {
            add(item);
        }
    }

    /** Appends every item of {@code other}. */
    public void addAll(Iterable<? extends T> other) {
        for (T item : other) {
            add(item);
        }
    }

    /** The item at {@code index}. */
    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return (T) items[index];
    }

    /** Whether an item equals {@code item}. */
    public boolean contains(T item) {
        return indexOf(item) >= 0;
    }

    /** The index of the first item equal to {@code item}, -1 when none is. */
    public int indexOf(T item) {
        for (int i = 0; i < size; i++) {
            if (item == null ? items[i] == null : item.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the first item equal to {@code item}; whether there was one. */
    public boolean remove(T item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return true;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T next() {
                if (next >= size) {
                    throw new NoSuchElementException();
                }
                return (T) items[next++];
            }
        };
    }
}
