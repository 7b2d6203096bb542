package collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * List helpers. Only the members that their callers use.
 */
public final class ListUtil {
    private ListUtil() {
    }

    /** A copy of the items that nobody can change. */
    public static <T> List<T> copyOf(Collection<? extends T> items) {
        return Collections.unmodifiableList(new ArrayList<T>(items));
    }

    /** A copy of the items that nobody can change. */
    public static <T> List<T> unmodifiableCopy(Collection<? extends T> items) {
        return copyOf(items);
    }
}
