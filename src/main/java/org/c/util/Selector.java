package org.c.util;

/**
 * This interface should be implemented by any classes that wish to
 * define predicates that can be applied to elements in collections
 * to select subsets of them.
 *
 * The clone method implementation should provide adeep copy of the
 * state of the selector implementation.
 */
public interface Selector<T>
        extends Cloneable
{

  /**
   * Specify the predicate test to apply to the object to determine if
   * it matches the selection criteria provided by the implementing class.
   * @param obj the object to test given the selection criteria in the implementation
   * @return true, if the object matches the selection criteria
   * false, if the object does not match the selection criteria
   */
  boolean test(T obj);

  /**
   * Provide a deep copy of the implementation object
   * @return the copy of the selector implementation
   */
  Object clone();

}
