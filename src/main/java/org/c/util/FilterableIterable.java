package org.c.util;

/**
 * This interface is a marker interface used to identify sub-classes of
 * Collection or anonymous instances of the Collection interface that can
 * be filtered out based on a selection criteria.
 */
public interface FilterableIterable
        extends Iterable
{

}
