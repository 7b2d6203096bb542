/*
 * Selects the authenticators that satisfy a policy. getAvailableAuthenticators first drops
 * candidates that match any disallowed criteria, then tries each accepted group and returns one
 * MatchedAuthenticators for every group that is fully met. All matching goes through one
 * PolicyMatcher, which keeps the attestation type and transactions of its last match in fields, so
 * those values are read right after each match. A null or empty transaction list turns the
 * transaction check off.
 */
package com.samsung.android.authfw.client.policy;

import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;
import com.sec.android.fido.uaf.message.protocol.Policy;

import com.google.common.base.Predicate;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Iterables;

public class PolicyEngine {
   private static final String TAG;

   protected PolicyMatcher mPolicyMatcher;
   protected List<Transaction> mTransactionList;

   static {
      TAG = PolicyEngine.class.getSimpleName();
   }

   /**
    * Starts with an empty transaction list, so accepted matches made by this engine never check
    * transactions.
    */
   public PolicyEngine(String str) {
      Checks.checkNotNull("appId is NULL", str);
      this.mPolicyMatcher = new PolicyMatcher(str);
      this.mTransactionList = new ArrayList();
   }

   public PolicyEngine(String str, List<Transaction> list, OxygenMessenger oxygenMessenger) {
      Checks.checkNotNull("appId is NULL", str);
      this.mPolicyMatcher = new PolicyMatcher(str, oxygenMessenger);
      this.mTransactionList = list;
   }

   public List<MatchedAuthenticators> getAvailableAuthenticators(ImmutableList<AuthenticatorInfo> candidateList, Policy policy) {
      CSLog.v(TAG, "getAvailableAuthenticators(" + candidateList + ", " + policy + ")");
      Checks.checkNotNull("candidates is NULL", candidateList);
      Checks.checkNotNull("policy is NULL", policy);
      // Without a disallowed list the candidates pass through unchanged.
      List authenticatorInfos = candidateList;
      if(policy.getDisallowedList() != null){
         authenticatorInfos = removeDisallowedAuthenticators(candidateList, policy.getDisallowedList());
      }

      return matchAcceptedAuthenticators(authenticatorInfos, policy.getAcceptedGroups());
   }

   public List<MatchedAuthenticators> matchAcceptedAuthenticators(List<AuthenticatorInfo> list, List<List<MatchCriteria>> list2) {
      CSLog.v(TAG, "matchAcceptedAuthenticators(" + list + ", " + list2 + ") is called");

      ArrayList arrayList = new ArrayList();
      // Every criteria inside a group must be met by some authenticator, while groups are
      // alternatives; each group that is met adds its own entry to the result.
      for (final List<MatchCriteria> criteriaList : list2) {
         if(criteriaList.isEmpty()){
            CSLog.v(TAG, "listElement is empty");
         }else{
            MatchedAuthenticators m = new MatchedAuthenticators();

            int size = criteriaList.size();

            for(final MatchCriteria i : criteriaList){
               // find returns the first candidate, in list order, that passes the three-argument
               // match, or the null default when none does.
               AuthenticatorInfo someAuthenticator = Iterables.find(list, new Predicate() {
                  @Override
                  public boolean apply(final Object o) {
                     return apply((AuthenticatorInfo)o);
                  }

                  public boolean apply(final AuthenticatorInfo authInfo) {
                     return mPolicyMatcher.match(authInfo, i, mTransactionList);
                  }
               }, null);

               // Breaking here leaves m with fewer entries than criteria, so the size check below
               // rejects the group.
               if(someAuthenticator == null){
                  CSLog.v(TAG, "No matched authenticator with " + i);
                  break;
               }

               // find stops at the first hit, so the matcher's last call was for this
               // authenticator and its stored attestation type and transactions belong to it. Any
               // value that call did not set carries over from earlier matches.
               m.add(someAuthenticator,
                       mPolicyMatcher.getMatchedAttestationType(),
                       mPolicyMatcher.getMatchedTransactions(),
                       i);
            }

            // Only groups in which every criteria matched an authenticator are accepted
            if(m.getSize() == size){
               // Duplicates also fail this check: if criteria c1 and c2 both find only
               // authenticator A, m holds one entry against a size of 2.
               arrayList.add(m);
            }

         }
      }
      return arrayList;
   }

   /**
    * Returns null when no transaction fits the authenticator's display, otherwise the transactions
    * the matcher collected.
    */
   public List<Transaction> matchTransaction(AuthenticatorInfo authenticatorInfo) {
      if (!this.mPolicyMatcher.matchTransaction(authenticatorInfo, this.mTransactionList)) {
         return null;
      }
      return this.mPolicyMatcher.getMatchedTransactions();
   }

   public List<AuthenticatorInfo> removeDisallowedAuthenticators(List<AuthenticatorInfo> list, List<MatchCriteria> list2) {
      CSLog.v(TAG, "removeDisallowedAuthenticators(" + list + ", " + list2 + ") is called");
      Checks.checkNotNull("candidates is NULL", list);
      Checks.checkNotNull("disallowed is NULL", list2);

      // Works on a copy, so the caller's list is left as it is. The two-argument match ignores
      // transactions, and each criteria removes every candidate it matches.
      List<AuthenticatorInfo> l = new ArrayList<AuthenticatorInfo>(list);
      for (final MatchCriteria criteria : list2) {
         Iterables.removeIf(l, new Predicate() {
            @Override
            public boolean apply(final Object o) {
               return apply((AuthenticatorInfo)o);
            }

            public boolean apply(final AuthenticatorInfo authenticatorInfo) {
               CSLog.d(getTag(), authenticatorInfo + " is removed by " + criteria);
               return mPolicyMatcher.match(authenticatorInfo, criteria);
            }
         });
      }
      return l;
   }

   public static String getTag(){
      return PolicyEngine.TAG;
   }
}
