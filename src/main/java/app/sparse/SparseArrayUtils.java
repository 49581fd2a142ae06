package app.sparse;

import java.util.Arrays;

/**
 * Array sizing and searching shared by the sparse containers.
 */
final class SparseArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private SparseArrayUtils() {
    }

    /**
     * The smallest int count whose byte size is a power of two less 12 and holds need ints.
     */
    static int idealIntArraySize(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    /**
     * Searches the first size keys, which are sorted ascending. Returns the index of key, or the
     * complement (~) of the index where it would be inserted.
     */
    static int binarySearch(int[] keys, int size, int key) {
        return Arrays.binarySearch(keys, 0, size, key);
    }
}
