/*
 * Serves two roles depending on which constructor built it, because its three Object fields hold
 * different types in each case. Built from a CheckPolicy, an app id and a messenger, it acts as a
 * predicate whose apply passes the tested authenticator to checkNoKeyIds. Built from a coroutine
 * context and a suspend block, it stores EmptyPolicy as the policy and, on subscription, starts
 * that block as a callback coroutine bound to the observer. Calling the method meant for the other
 * constructor fails with a ClassCastException from the field casts.
 */
package com.samsung.android.authfw.client.operation;

import com.samsung.android.authfw.client.OxygenMessenger;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;

import function.Predicate;

import observer.Observer;

import core.EmptyPolicy;
import com.sec.android.fido.uaf.message.protocol.Policy;
import core.ResultHelper;

import context.CoroutineContextHolder;

import subscription.Subscription;

import app.dispatch.CallbackCoroutine;
import app.dispatch.ContextHolder;

import disposable.Disposable;
import disposable.ResourceDisposable;

import helper.DisposableHelper;

import block.SuspendBlock;

public final class AuthenticatorPolicyObservable implements Predicate, Subscription {
   public final Object policy;
   public final Object source;
   public final Object messenger;

   public AuthenticatorPolicyObservable(final CheckPolicy checkPolicy, final String appId, final OxygenMessenger oxygenMessenger) {
      this.policy = checkPolicy;
      this.source = appId;
      this.messenger = oxygenMessenger;
   }

   public AuthenticatorPolicyObservable(final CoroutineContextHolder context, final SuspendBlock block) {
      this.policy = EmptyPolicy.INSTANCE;
      this.source = context;
      this.messenger = block;
   }

   @Override
   public void subscribeActual(final Observer observer) {
      final CoroutineContextHolder combine = ResultHelper.combine((Policy) this.policy, (CoroutineContextHolder) this.source);
      final CallbackCoroutine callbackCoroutine = new CallbackCoroutine(combine, observer);
      final ContextHolder coroutine = new ContextHolder(callbackCoroutine);
      final ResourceDisposable resourceDisposable = new ResourceDisposable(1, coroutine);
      // Install the disposable on the observer unless the observer is already disposed
      while (true) {
         final Disposable current = (Disposable) observer.get();
         if (current == DisposableHelper.DISPOSED) {
            resourceDisposable.dispose();
            break;
         }
         do {
            // The new disposable is swapped in first and the old one disposed after, so the
            // observer is left holding one live handle. If the swap loses a race, the inner loop
            // retries while the slot still holds the same value; once the value has changed, the
            // outer loop reads it again.
            if (observer.compareAndSet(current, resourceDisposable)) {
               if (current != null) {
                  current.dispose();
               }
               callbackCoroutine.start(1, callbackCoroutine, (SuspendBlock) messenger);
               return;
            }
         } while (observer.get() == current);
      }
      callbackCoroutine.start(1, callbackCoroutine, (SuspendBlock) messenger);
   }

   @Override
   public boolean apply(final Object authInfo) {
      return ((CheckPolicy) this.policy).checkNoKeyIds(
              (String) this.source, (OxygenMessenger) this.messenger, (AuthenticatorInfo) authInfo);
   }
}
