/*
 * Boxes an int through Integer.valueOf, which may return a cached shared instance for small
 * values.
 */
package org.c.util;

public class IntegerBox {

  /**
   * Create an <code>Integer</code> instance from an int.
   *
   * @param i the int to box to an <code>Integer</code>.
   * @return the <code>Integer</code> instance.
   */
  public static Integer box(int i) {
    return Integer.valueOf(i);
  }
}
