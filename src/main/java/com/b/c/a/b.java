package com.b.c.a;

/**
 * Defines the two section types: {@link b#PRIVATE PRIVATE} and {@link b#ICANN ICANN}, each bound
 * to a primary and a secondary character code.
 */
enum b {

  PRIVATE(':', ','),

  ICANN('!', '?'),
  ;

  /**
   * @param code A code associated to a type.
   *
   * @return The section type associated to the given code.
   *
   * @throws IllegalArgumentException if no section type has been bound to the given code.
   */
  static b a(char code) {
    for (b type : values()) {
      if (type.b() == code || type.a() == code) {
        return type;
      }
    }
    throw new IllegalArgumentException("No enum corresponding to given code: " + code);
  }

  /**
   * @return A secondary code to represent this enum.
   */
  char a() {
    return d;
  }

  /**
   * @return The primary character code representing this section type.
   */
  char b() {
    return c;
  }

  /** The primary code. */
  private final char c;

  /**
   * Creates a new section type having the following properties.
   *
   * @param primaryCode The primary character code representing this section type.
   * @param secondaryCode A secondary code to represent this section type.
   */
  private b(char primaryCode, char secondaryCode) {
    this.c = primaryCode;
    this.d = secondaryCode;
  }

  /** A secondary code to represent this enum. */
  private final char d;
}
