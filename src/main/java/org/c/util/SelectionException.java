/*
 * Unchecked selection failure whose getCause returns its own private cause field.
 */
package org.c.util;

/**
 * Unchecked exception declared by the select method.
 */
public class SelectionException
        extends RuntimeException {

  private Throwable cause;

  @Override
  public Throwable getCause() {
    return cause;
  }
}
