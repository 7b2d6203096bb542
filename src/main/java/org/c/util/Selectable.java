package org.c.util;

import java.util.Collection;

/**
 * This interface identifies an implementing class as a component
 * that can generate a collection from the existing collections
 * by applying a selection predicate. This predicate is applied
 * to all the members of the collection to produce a collection
 * that contains the members that match the selection criteria.
 */
public interface Selectable<T> {

  /**
   * Return a collection that contains the members selected by the
   * selection predicate.
   * @param selector the selection predicate to apply to the members of the collection.
   * @return a collection containing the objects that match the selection predicate.
   * @see Selector
   */
  Collection<T> select(Selector<T> selector) throws SelectionException;

}
