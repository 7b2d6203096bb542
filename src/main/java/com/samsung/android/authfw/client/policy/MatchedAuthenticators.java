/*
 * Records which authenticators a policy group matched, keyed by AuthenticatorInfo in insertion
 * order. Each entry is a MatchedInfo holding the chosen attestation type, the matched transactions
 * and the requested key IDs. The add overloads fill different subsets of those fields and return
 * this so calls can chain. Adding an authenticator that is already present replaces its
 * MatchedInfo but keeps its original position. The lookup methods return null both for an unknown
 * authenticator and for a field that was never set.
 */
package com.samsung.android.authfw.client.policy;

import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class MatchedAuthenticators {

   private LinkedHashMap<AuthenticatorInfo, MatchedInfo> mMatchedAuthenticatorMap = new LinkedHashMap<>();

   /**
    * Per-authenticator record whose private constructor means only the add methods create it; its
    * fields are reached only through the static accessors.
    */
   public static class MatchedInfo {
      private Short mAttestationType;

      private List<Transaction> mTransactions;

      private List<String> mKeyIdList = null;

      private MatchedInfo() {
         // non-public
      }

      public static Short getAttestationType2(MatchedInfo matchedInfo) {
         return matchedInfo.mAttestationType;
      }

      public static List getKeyIdList2(MatchedInfo matchedInfo) {
         return matchedInfo.mKeyIdList;
      }

      public static List getTransactions2(MatchedInfo matchedInfo) {
         return matchedInfo.mTransactions;
      }

      public static void setAttestationType(MatchedInfo matchedInfo, Short s) {
         matchedInfo.mAttestationType = s;
      }

      public static void setKeyIdList(MatchedInfo matchedInfo, List list) {
         matchedInfo.mKeyIdList = list;
      }

      public static void setTransactions(MatchedInfo matchedInfo, List list) {
         matchedInfo.mTransactions = list;
      }
   }

   /**
    * Registers the authenticator with every MatchedInfo field left null.
    */
   public MatchedAuthenticators add(AuthenticatorInfo authenticatorInfo) {
      MatchedInfo aInfo = new MatchedInfo();
      this.mMatchedAuthenticatorMap.put(authenticatorInfo, aInfo);
      return this;
   }

   public MatchedAuthenticators add(AuthenticatorInfo authenticatorInfo, List<Transaction> transactions, List<String> keyIdList) {
      MatchedInfo aInfo = new MatchedInfo();
      MatchedInfo.setTransactions(aInfo, transactions);
      MatchedInfo.setKeyIdList(aInfo, keyIdList);

      this.mMatchedAuthenticatorMap.put(authenticatorInfo, aInfo);
      return this;
   }

   /**
    * Key IDs are taken from the criteria when one is given; with a null criteria the key ID list
    * stays null.
    */
   public MatchedAuthenticators add(AuthenticatorInfo authenticatorInfo, Short s, List<Transaction> transactions, MatchCriteria matchCriteria) {
      MatchedInfo aInfo = new MatchedInfo();
      MatchedInfo.setAttestationType(aInfo, s);
      MatchedInfo.setTransactions(aInfo, transactions);

      if (matchCriteria != null) {
         MatchedInfo.setKeyIdList(aInfo, matchCriteria.getKeyIdList());
      }

      this.mMatchedAuthenticatorMap.put(authenticatorInfo, aInfo);
      return this;
   }

   public Short getAttestationType(AuthenticatorInfo authenticatorInfo) {
      MatchedInfo aInfo = this.mMatchedAuthenticatorMap.get(authenticatorInfo);
      if (aInfo == null) {
         return null;
      } else {
         return MatchedInfo.getAttestationType2(aInfo);
      }
   }

   /**
    * Returns a new set in insertion order, so changes made by the caller do not touch the map.
    */
   public LinkedHashSet<AuthenticatorInfo> getAuthenticatorInfoSet() {
      LinkedHashSet<AuthenticatorInfo> set = new LinkedHashSet<>();
      set.addAll(this.mMatchedAuthenticatorMap.keySet());
      return set;
   }

   public List<String> getKeyIdList(AuthenticatorInfo authenticatorInfo) {
      MatchedInfo aInfo = this.mMatchedAuthenticatorMap.get(authenticatorInfo);
      if (aInfo == null) {
         return null;
      } else {
         return aInfo.getKeyIdList2(aInfo);
      }
   }

   /**
    * Counts distinct authenticators, not add calls, because adding a repeated key overwrites its
    * entry.
    */
   public int getSize() {
      return this.mMatchedAuthenticatorMap.size();
   }

   public List<Transaction> getTransactions(AuthenticatorInfo authenticatorInfo) {
      MatchedInfo aInfo = this.mMatchedAuthenticatorMap.get(authenticatorInfo);
      if (aInfo == null) {
         return null;
      } else {
         return MatchedInfo.getTransactions2(aInfo);
      }
   }

}
