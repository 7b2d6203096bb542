/*
 * A single predicate that decides whether an object matches.
 */
package filter;

public interface Matcher {
    boolean test(Object object);
}
