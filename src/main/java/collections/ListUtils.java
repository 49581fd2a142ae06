package collections;

import java.util.Collections;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Shares the empty and single-element cases; longer lists are returned as they are.
     */
    public static <T> List<T> optimizeReadOnlyList(List<T> list) {
        switch (list.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(list.get(0));
            default:
                return list;
        }
    }
}
