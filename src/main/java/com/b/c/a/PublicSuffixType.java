package com.b.c.a;

/**
 * Defines the two section types: {@link #PRIVATE PRIVATE} and {@link #ICANN ICANN}, each bound
 * to a primary and a secondary character code.
 */
enum PublicSuffixType {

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
  static PublicSuffixType fromCode(char code) {
    for (PublicSuffixType type : values()) {
      if (type.getPrimaryCode() == code || type.getSecondaryCode() == code) {
        return type;
      }
    }
    throw new IllegalArgumentException("No enum corresponding to given code: " + code);
  }

  /**
   * @return A secondary code to represent this enum.
   */
  char getSecondaryCode() {
    return secondaryCode;
  }

  /**
   * @return The primary character code representing this section type.
   */
  char getPrimaryCode() {
    return primaryCode;
  }

  /** The primary code. */
  private final char primaryCode;

  /**
   * Creates a new section type having the following properties.
   *
   * @param primaryCode The primary character code representing this section type.
   * @param secondaryCode A secondary code to represent this section type.
   */
  private PublicSuffixType(char primaryCode, char secondaryCode) {
    this.primaryCode = primaryCode;
    this.secondaryCode = secondaryCode;
  }

  /** A secondary code to represent this enum. */
  private final char secondaryCode;
}
