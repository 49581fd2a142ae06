package d1;

public final class b_2 {
    private b_2() {
    }

    /** The only element of array, or null when it holds none or several. */
    public static <T> T i(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
