/*
 * Decides whether one authenticator satisfies one FIDO UAF MatchCriteria and, optionally, a list
 * of transactions. match stores the authenticator and criteria in fields, validates the criteria,
 * then runs a chain of per-property checks that read those fields. Criteria that name AAIDs use a
 * short chain and all other criteria use the full one. Side results, the chosen attestation type
 * and the matched transactions, stay in fields for the caller to read after the call, so each
 * match overwrites the state of the previous one and calls must not overlap.
 */
package com.samsung.android.authfw.client.policy;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.client.OxygenMessenger;
import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.sec.android.fido.uaf.message.protocol.Extension;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;
import com.sec.android.fido.uaf.message.util.AuthenticatorValidator;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Iterables;

public class PolicyMatcher {
   private static final String TAG;

   private static final String sPngImageType = "image/png";

   private AuthenticatorInfo mAuthenticatorInfo;
   private String mAppId;
   /**
    * Keeps its initial value until preferredAttestationTypesMatch finds a common type, and it is
    * never reset between matches, so a later match without attestation types reports the earlier
    * value.
    */
   private Short mMatchedAttestationType;
   private MatchCriteria mMatchCriteria;
   private OxygenMessenger mOxygenMessenger;
   private boolean mIsTransaction;
   private List<Transaction> mMatchedTransactions;

   static {
      TAG = PolicyMatcher.class.getSimpleName();
   }

   public PolicyMatcher(final String appId) {
      this.mMatchedAttestationType = 15879;
      this.mIsTransaction = false;
      this.mAppId = appId;
      this.mOxygenMessenger = null;
   }

   public static String getTag(){
      return PolicyMatcher.TAG;
   }

   public PolicyMatcher(final String appId, final OxygenMessenger oxygenMessenger) {
      this.mMatchedAttestationType = 15879;
      this.mIsTransaction = false;
      this.mAppId = appId;
      this.mOxygenMessenger = oxygenMessenger;
   }

   /**
    * The criteria are checked first, and the transaction check runs only when the list is
    * non-empty. For example, with an empty list the result is just the criteria match, and
    * mMatchedTransactions is left as it was.
    */
   public boolean match(final AuthenticatorInfo authInfo, MatchCriteria matchCriteria, final List<Transaction> list) {
      boolean mIsTransaction;
      if (!isEmpty(list)) {
         mIsTransaction = true;
      } else {
         mIsTransaction = false;
      }
      this.mIsTransaction = mIsTransaction;
      if (!this.match(authInfo, matchCriteria)) {
         CSLog.v(TAG, "Not matched with MatchCriteria.");
         return false;
      }
      return !this.mIsTransaction || this.matchTransaction(authInfo, list);
   }

   public boolean match(final AuthenticatorInfo mAuthenticatorInfo, final MatchCriteria mMatchCriteria) {
      final String tag = TAG;

      CSLog.v(tag, "Enter match(" + mAuthenticatorInfo + ", " + mMatchCriteria + ")");
      this.mAuthenticatorInfo = mAuthenticatorInfo;
      this.mMatchCriteria = mMatchCriteria;

      final List<String> aaidList = this.mMatchCriteria.getAaidList();
      // b selects the AAID path and is true only when the criteria carries a non-empty AAID list.
      final boolean b = aaidList != null && !aaidList.isEmpty();

      boolean b2;
      if (!this.validate(b)) {
         CSLog.w(tag, "matchCriteria is invalid");
         b2 = false;
      }else if (b) {
         // The && chain stops at the first failed check, so keyIdMatch, which asks
         // AuthenticatorManager for stored key IDs, runs only after the AAID test passes.
         b2 = (aaidMatch() && this.keyIdMatch() && this.attachmentMatch() && this.extsMatch());
      }else{
         // preferredAttestationTypesMatch comes near the end, so mMatchedAttestationType changes
         // only once every earlier check has passed. keyIdMatch always passes on this path,
         // because validate rejects non-AAID criteria that carry key IDs.
         if (this.vendorIdMatch() && this.keyIdMatch() && this.userVerificationMatch() && this.keyProtectionMatch() && this.matcherProtectionMatch() && this.attachmentMatch() && this.tcDisplayMatch() && this.supportedAuthAlgsMatch() && this.supportedSchemesMatch() && this.preferredAttestationTypesMatch() && this.extsMatch()) {
            b2 = true;
         }else{
            b2 = false;
         }
      }
      CSLog.v(tag, "Exit match() return ".concat(b2 ? "true" : "false"));
      return b2;
   }

   private boolean aaidMatch() {
      final List<String> aaidList = this.mMatchCriteria.getAaidList();
      if (isEmpty(aaidList)) {
         return true;
      }
      return aaidList.contains(this.mAuthenticatorInfo.getAaid());
   }

   private boolean attachmentMatch() {
      final Integer attachmentHint = this.mMatchCriteria.getAttachmentHint();
      // One common bit is enough: criteria 0x3 and authenticator 0x1 give 0x1 and match, while
      // authenticator 0x4 gives 0 and fails. keyProtection, matcherProtection and tcDisplay follow
      // the same rule.
      return attachmentHint == null || (this.mAuthenticatorInfo.getAttachmentHint() & (int)attachmentHint) != 0x0;
   }

   /**
    * Only extensions marked failIfUnknown must appear among the authenticator's supported IDs.
    * Even so, an authenticator that lists no extensions fails as soon as the criteria lists any
    * extension, marked or not.
    */
   private boolean extsMatch() {
      final List<Extension> extensionList = this.mMatchCriteria.getExtensionList();
      if (isEmpty(extensionList)) {
         return true;
      }
      final List<String> supportedExtensionIdList = this.mAuthenticatorInfo.getSupportedExtensionIdList();
      if (isEmpty(supportedExtensionIdList)) {
         CSLog.d(TAG, "authenticator extensionIdList is null or empty");
         return false;
      }
      for (final Extension ext : extensionList) {
         // Unmarked extensions are only logged and never cause a mismatch.
         if (!ext.getFailIfUnknown()) {
            CSLog.d(TAG, "getFailIfUnknown is false");
         } else {
            if (!supportedExtensionIdList.contains(ext.getId())) {
               CSLog.d(TAG, "authenticator does not contain " + ext.getId());
               return false;
            }
            continue;
         }
      }
      return true;
   }

   private boolean isEmpty(final List<?> list) {
      return list == null || list.isEmpty();
   }

   private boolean keyIdMatch() {
      final List<String> keyIdList = this.mMatchCriteria.getKeyIdList();
      if (isEmpty(keyIdList)) {
         return true;
      }
      // Looks up key IDs for this appId and AAID, and at least one requested key ID must be among them.
      // For example, requesting [k1, k2] against [k1] matches.
      final List<String> authenticatorKeyIdList = AuthenticatorManager.getInstance().getKeyIds(this.mAppId, this.mAuthenticatorInfo.getAaid(), this.mOxygenMessenger);
      if (isEmpty(authenticatorKeyIdList)) {
         CSLog.d(TAG, "authenticator KeyIdList is null or empty");
         return false;
      }
      return Iterables.any(keyIdList, new Predicate(){
         @Override
         public boolean apply(final Object o) {
            return this.apply((String)o);
         }

         public boolean apply(final String o) {
            return authenticatorKeyIdList.contains(o);
         }
      });
   }

   private boolean keyProtectionMatch() {
      final Short keyProtection = this.mMatchCriteria.getKeyProtection();
      return keyProtection == null || (this.mAuthenticatorInfo.getKeyProtection() & (short)keyProtection) != 0x0;
   }

   private boolean matcherProtectionMatch() {
      final Short matcherProtection = this.mMatchCriteria.getMatcherProtection();
      return matcherProtection == null || (this.mAuthenticatorInfo.getMatcherProtection() & (short)matcherProtection) != 0x0;
   }

   /**
    * The criteria's order decides the result: with criteria [t2, t1] and authenticator [t1, t2],
    * t2 is recorded, because the loop returns at the first criteria entry the authenticator
    * supports.
    */
   private boolean preferredAttestationTypesMatch() {
      final List<Short> attestationTypeList = this.mMatchCriteria.getAttestationTypeList();
      if (isEmpty(attestationTypeList)) {
         return true;
      }
      final List<Short> attestationTypeList2 = this.mAuthenticatorInfo.getAttestationTypeList();
      if (isEmpty(attestationTypeList2)) {
         CSLog.d(TAG, "authenticator attestationTypes is null or empty");
         return false;
      }
      for (final Short boxShort : attestationTypeList) {
         if (attestationTypeList2.contains(boxShort)) {
            this.mMatchedAttestationType = boxShort;
            return true;
         }
      }
      return false;
   }

   private boolean supportedAuthAlgsMatch() {
      final List<Short> authenticationAlgorithmList = this.mMatchCriteria.getAuthenticationAlgorithmList();
      // A null or empty criteria list accepts any authenticator; otherwise the authenticator's
      // algorithm must be in the list. supportedSchemesMatch does the same for the assertion
      // scheme.
      return isEmpty(authenticationAlgorithmList) || authenticationAlgorithmList.contains(this.mAuthenticatorInfo.getAuthenticationAlgorithm());
   }

   private boolean supportedSchemesMatch() {
      final List<String> assertionSchemeList = this.mMatchCriteria.getAssertionSchemeList();
      return isEmpty(assertionSchemeList) || assertionSchemeList.contains(this.mAuthenticatorInfo.getAssertionScheme());
   }

   private boolean tcDisplayMatch() {
      final Short tcDisplay = this.mMatchCriteria.getTcDisplay();
      return tcDisplay == null || (this.mAuthenticatorInfo.getTcDisplay() & (short)tcDisplay) != 0x0;
   }

   private boolean userVerificationMatch() {
      final Integer userVerification = this.mMatchCriteria.getUserVerification();
      boolean b = true;
      if (userVerification == null) {
         return true;
      }
      final int userVerification2 = this.mAuthenticatorInfo.getUserVerification();
      // Values carrying the 0x400 flag must match exactly; others need a common bit
      if (!Integer.valueOf(userVerification2).equals(userVerification) && ((userVerification2 & 0x400) != 0x0 || ((userVerification & 0x400) != 0x0 || (userVerification2 & (int)userVerification) == 0x0))) {
         b = false;
      }
      return b;
   }

   /**
    * The argument is the AAID flag from match. Beyond the general validator, AAID criteria may not
    * set any of the eight properties that only the full chain checks. Non-AAID criteria must have
    * no key ID list but must have both an algorithm list and a scheme list.
    */
   private boolean validate(final boolean b) {
      final boolean validMatchCriteria = AuthenticatorValidator.isValidMatchCriteria(this.mMatchCriteria);
      boolean b2 = true;
      if (!validMatchCriteria) {
         CSLog.w(TAG, "mMatchCriteria(" + this.mMatchCriteria + ") is invalid.");
         b2 = false;
      } else if (b) {
         if (this.mMatchCriteria.getVendorIdList() != null || this.mMatchCriteria.getUserVerification() != null || this.mMatchCriteria.getKeyProtection() != null || this.mMatchCriteria.getMatcherProtection() != null || this.mMatchCriteria.getTcDisplay() != null || this.mMatchCriteria.getAttestationTypeList() != null || this.mMatchCriteria.getAuthenticationAlgorithmList() != null || this.mMatchCriteria.getAssertionSchemeList() != null) {
            b2 = false;
         }
      } else if (this.mMatchCriteria.getKeyIdList() != null || this.mMatchCriteria.getAuthenticationAlgorithmList() == null || this.mMatchCriteria.getAssertionSchemeList() == null) {
         b2 = false;
      }
      return b2;
   }

   private boolean vendorIdMatch() {
      final List<String> vendorIdList = this.mMatchCriteria.getVendorIdList();
      if (isEmpty(vendorIdList)) {
         return true;
      }
      // Compares the first four characters of the AAID. An AAID shorter than four characters
      // throws StringIndexOutOfBoundsException.
      return vendorIdList.contains(this.mAuthenticatorInfo.getAaid().substring(0, 4));
   }

   public Short getMatchedAttestationType() {
      return this.mMatchedAttestationType;
   }

   public List<Transaction> getMatchedTransactions() {
      return this.mMatchedTransactions;
   }

   /**
    * Keeps each transaction whose content type equals the authenticator's tcDisplayContentType.
    * For image/png, each of the authenticator's PNG descriptors must also equal the transaction's
    * characteristics by JSON, and a transaction without characteristics passes that test. An empty
    * content type fails at once.
    */
   public boolean matchTransaction(final AuthenticatorInfo authInfo, final List<Transaction> list) {
      boolean b = false;
      final String tag = TAG;

      CSLog.v(tag, "Enter matchTransaction(" + authInfo + ", " + list + ")");
      final String tcDisplayContentType = authInfo.getTcDisplayContentType();
      if (tcDisplayContentType.isEmpty()) {
         CSLog.v(tag, "tcDisplayContentType is EMPTIED");
         return false;
      }
      final List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristicList = authInfo.getTcDisplayPngCharacteristicList();
      // A fresh list is made on each call, so results of an earlier call are not mixed in.
      mMatchedTransactions = new ArrayList<Transaction>();
      for (final Transaction trans : list) {
         if(!tcDisplayContentType.equals(trans.getContentType())){
            continue;
         }
         // Iterables.all is true for an empty descriptor list, so in that case any PNG transaction
         // of the right type is kept.
         if(tcDisplayContentType.equals("image/png") && !Iterables.all(tcDisplayPngCharacteristicList,new Predicate(){
            @Override
            public boolean apply(final Object p1) {
               return this.apply((DisplayPngCharacteristicsDescriptor) p1);
            }

            public boolean apply(final DisplayPngCharacteristicsDescriptor displayPngCharacteristicsDescriptor) {
               if (trans.getTcDisplayPngCharacteristics() != null) {
                  return displayPngCharacteristicsDescriptor.toJson().equals(trans.getTcDisplayPngCharacteristics().toJson());
               }

               CSLog.w(getTag(), "TcDisplayPngCharacteristics is null");

               return true;
            }
         })){
            continue;
         }

         mMatchedTransactions.add(trans);
      }

      if (!mMatchedTransactions.isEmpty()) {
         b = true;
      }
      // When nothing matches, the field is set to null instead of an empty list, so
      // getMatchedTransactions returns null after a failed call.
      if (!b) {
         mMatchedTransactions = null;
      }
      CSLog.v(TAG, "Exit matchTransaction() return ".concat(b ? "true" : "false"));
      return b;
   }
}
