package app.sparse;

/**
 * Sparse array mapping integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices.
 *
 * <p>
 * Note that this container keeps its mappings in an array data structure, using
 * a binary search to find keys.
 * </p>
 *
 * <p>
 * It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} and {@link #valueAt(int)}. Iterating over the keys using
 * <code>keyAt(int)</code> with ascending values of the index will return the
 * keys in ascending order, or the values corresponding to the keys in ascending
 * order in the case of <code>valueAt(int)</code>.
 * </p>
 */

@SuppressWarnings({"unchecked", "rawtypes", "WeakerAccess", "unused"})
public class IntObjectMap<E> implements Cloneable {

    // Marker for a removed entry, compared by reference so no stored value can equal it. Lookups
    // treat a slot holding it as absent, and gc() drops it.
    private static final Object TOMBSTONE = new Object();

    // When true, slots below size may hold TOMBSTONE. Every index-based read calls gc() first so
    // that indices stay dense.
    private boolean needsGc = false;
    // Sorted ascending within [0, size), which the binary searches rely on. values is parallel to
    // keys and has the same length.
    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public IntObjectMap() {
        // Starts with room for at least 10 mappings.
        this(10);
    }

    /**
     * Removes all entries that have been deleted with a TOMBSTONE value
     */
    private void gc() {
        // Compacts in place in one pass. o counts the survivors, so each survivor moves down to
        // slot o and key order is kept. Example: values [a, T, b] become [a, b] with size 2.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clears the vacated slot so the array holds no extra reference to the moved
                    // value.
                    values[i] = null;
                }

                o++;
            }
        }

        needsGc = false;
        size = o;
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing
     * the previous mapping from the specified key if there was one.
     */
    public void put(int key, E value) {
        int i;
        // The append fast path applies only when key is above the current largest key. Equal or
        // smaller keys need the sorted insert, which also handles replacement.
        if (size != 0 && key <= keys[size - 1]) {
            insert(key, value);
            return;
        }

        // Compacting only when full lets freed tombstone slots avoid a growth.
        if (needsGc && size >= keys.length) {
            gc();
        }

        i = size;
        if (i >= keys.length) {
            // Grows to the length idealIntArraySize picks for one more entry.
            int n = SparseArrayUtils.idealIntArraySize(i + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[i] = key;
        values[i] = value;
        size = i + 1;
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        int n = this.size;
        Object[] values = this.values;

        // Drops the value references so they can be collected. The keys stay, since size bounds
        // every read.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.size = 0;
        this.needsGc = false;
    }

    /**
     * Creates a copy of this SparseArray. The key and value objects are not
     * cloned, but a new array is created to store them.
     */
    @Override
    public IntObjectMap<E> clone() {
        IntObjectMap<E> clone = null;
        try {
            clone = (IntObjectMap<E>) super.clone();
            // The arrays are copied so later puts on either map don't affect the other. The
            // element objects are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        }
        catch (CloneNotSupportedException cnse) {
            // Cannot occur, because this class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code> if no
     * such mapping has been made.
     */
    public E get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object if
     * no such mapping has been made.
     */
    public E getOrDefault(int key, E valueIfKeyNotFound) {
        // Searches only the first size keys. A negative result, or a TOMBSTONE at the found index,
        // both mean absent, with no gc needed.
        int i = SparseArrayUtils.binarySearch(keys, size, key);
        if (i < 0 || values[i] == TOMBSTONE) {
            return valueIfKeyNotFound;
        }
        else {
            return (E) values[i];
        }
    }

    /**
     * Returns the index of the specified value (compared by reference), or -1
     * if the value is not stored.
     */
    public int indexOfValue(E value) {
        if (needsGc) {
            gc();
        }

        // Compares by reference (==), not equals, and returns the first match.
        for (int i = 0; i < size; i++)
            if (values[i] == value)
                return i;

        return -1;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the key
     * from the <code>index</code>th key-value mapping that this SparseArray
     * stores.
     *
     * <p>
     * The keys corresponding to indices in ascending order are guaranteed to be
     * in ascending order, e.g., <code>keyAt(0)</code> will return the smallest
     * key and <code>keyAt(size()-1)</code> will return the largest key.
     * </p>
     */
    public int keyAt(int index) {
        if (needsGc) {
            gc();
        }

        // index must be below size(). Only the array length is bounds-checked.
        return keys[index];
    }

    /**
     * Puts a key/value pair into the array at its sorted position, replacing
     * the previous mapping from the specified key if there was one.
     */
    public void insert(int key, E value) {
        int i = SparseArrayUtils.binarySearch(keys, size, key);
        // The key exists, so its value is replaced in place and size is unchanged.
        if (i >= 0) {
            values[i] = value;
        }
        else {
            // Complement of the negative result gives the insertion point.
            i = ~i;

            // The key belongs exactly at a removed slot, so reusing it keeps the order without
            // shifting anything.
            if (i < size && values[i] == TOMBSTONE) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (needsGc && size >= keys.length) {
                gc();

                // Compaction moves entries, so the insertion point must be searched again.
                i = ~SparseArrayUtils.binarySearch(keys, size, key);
            }

            int n = size;
            if (n >= keys.length) {
                int newSize = SparseArrayUtils.idealIntArraySize(n + 1);

                int[] nkeys = new int[newSize];
                Object[] nvalues = new Object[newSize];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to open slot i. n equals size here, so both copies move
            // the same count.
            if (n - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, n - i);

                System.arraycopy(values, i, values, i + 1, size - i);
            }
            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray currently
     * stores.
     */
    public int size() {
        // Compacts first so the count excludes removed entries.
        if (needsGc) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns the value
     * from the <code>index</code>th key-value mapping that this SparseArray
     * stores.
     *
     * <p>
     * The values corresponding to indices in ascending order are guaranteed to
     * be associated with keys in ascending order, e.g.,
     * <code>valueAt(0)</code> will return the value associated with the
     * smallest key and <code>valueAt(size()-1)</code> will return the value
     * associated with the largest key.
     * </p>
     */
    public E valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // size() runs gc first, so the loop below can read the raw size field.
        if (size() <= 0) {
            return "{}";
        }

        // Pre-sizes for roughly 28 characters per entry.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // Guards against infinite recursion when the map contains itself.
            if (value != this) {
                buffer.append(value);
            }
            else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Creates a new SparseArray containing no mappings that will not require
     * any additional memory allocation to store the specified number of
     * mappings.
     *
     * @param initialCapacity The number of mappings that the SparseArray will
     *        be guaranteed to hold without additionally allocating memory.
     */
    public IntObjectMap(int initialCapacity) {
        // Zero capacity uses the shared empty arrays, and the first put allocates.
        if (initialCapacity == 0) {
            this.keys = SparseArrayUtils.EMPTY_INTS;
            this.values = SparseArrayUtils.EMPTY_OBJECTS;
        }
        else {
            // The requested capacity is rounded by idealIntArraySize and may end up larger.
            initialCapacity = SparseArrayUtils.idealIntArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }
}
