package com.b.c.a;

import com.b.a.a.h;
import com.b.a.b.al;
import com.b.a.b.y;

import java.util.List;

final class PublicSuffixRuleParser {
  private static int parseRule(
      final List<CharSequence> labels,
      final CharSequence rule,
      y.a<String, PublicSuffixType> rules) {
    int cursor = 0;

    int endIndex = rule.length();
    char typeCode = 0;

    for (; cursor < endIndex; cursor++) {

      typeCode = rule.charAt(cursor);

      // Stop at the first type or continuation character.
      if (typeCode == '&'
          || typeCode == '?'
          || typeCode == '!'
          || typeCode == ':'
          || typeCode == ',') {
        break;
      }
    }

    final CharSequence partialRule = rule.subSequence(0, cursor);
    labels.add(0, reverse(partialRule));

    // If it's a rule type the resulting rule should be stored.
    if (typeCode == '!'
        || typeCode == '?'
        || typeCode == ':'
        || typeCode == ',') {
      final String joinedRule = JOINER.a(labels);
      if (joinedRule.length() > 0) {
        rules.a(joinedRule, PublicSuffixType.fromCode(typeCode));
      }
    }

    // Skip the read character
    cursor++;

    // '?' or ',' ends this rule, so nested rules are parsed only otherwise.
    if (typeCode != '?' && typeCode != ',') {

      while (cursor < endIndex) {

        final CharSequence remainder = rule.subSequence(cursor, endIndex);

        cursor += parseRule(labels, remainder, rules);

        // '?' or ',' after a nested rule closes the current one.
        if (rule.charAt(cursor) == '?' || rule.charAt(cursor) == ',') {
          cursor++;
          break;
        }
      }
    }

    // Drop this rule's label before returning to the caller.
    labels.remove(0);

    // Number of characters consumed.
    return cursor;
  }

  static y<String, PublicSuffixType> parseRules(CharSequence rules) {
    y.a<String, PublicSuffixType> ruleMap = y.f();

    int cursor = 0;

    int endIndex = rules.length();

    while (cursor < endIndex) {
      List<CharSequence> labels = al.b();

      final CharSequence remainder = rules.subSequence(cursor, endIndex);

      cursor += parseRule(labels, remainder, ruleMap);
    }

    return ruleMap.a();
  }

  private static CharSequence reverse(CharSequence partialDomain) {
    StringBuilder builder = new StringBuilder(partialDomain);
    return builder.reverse();
  }

  private static final h JOINER = h.a("");

}
