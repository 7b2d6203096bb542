/*
 * Wraps a list of AppRegistration entries as a message that is built through Builder or parsed
 * from JSON. Both paths call validate(), which requires the list itself and delegates to each
 * entry's validate(), so one invalid registration fails the whole message. The builder copies the
 * caller's list, and getAppRegistrationList returns an immutable copy.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class GetRegistrationsOut implements Message {
	private final List<AppRegistration> appRegs;

	private GetRegistrationsOut(Builder builder) {
		this.appRegs = builder.appRegs;
	}

	public static GetRegistrationsOut fromJson(final String getRegistrationsOutString) {
		GetRegistrationsOut getRegistrationsOut = null;

		try {
			// Gson parse failures are rethrown as IllegalArgumentException, and a null result is
			// rejected before validate runs.
			getRegistrationsOut = GsonHelper.fromJson(getRegistrationsOutString, GetRegistrationsOut.class);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
			throw new IllegalArgumentException(ex);
		}
		Preconditions.checkArgument(getRegistrationsOut != null, "gson.fromJson() return NULL");

		getRegistrationsOut.validate();

		return getRegistrationsOut;
	}

	public static final class Builder implements Message.Builder {
		private List<AppRegistration> appRegs;

		/**
		 * A null list stays null so validate reports "appRegs is NULL"; otherwise it is copied so
		 * later caller changes do not reach the message.
		 */
		private Builder(List<AppRegistration> appRegs) {
			if (appRegs != null) {
				this.appRegs = new ArrayList<>(appRegs);
			}
		}

		@Override
		public GetRegistrationsOut build() {
			GetRegistrationsOut getRegistrationsOut = new GetRegistrationsOut(this);

			getRegistrationsOut.validate();

			return getRegistrationsOut;
		}
	}

	public static Builder newBuilder(List<AppRegistration> appRegs) {
		Builder builder = new Builder(appRegs);
		return builder;
	}

	public List<AppRegistration> getAppRegistrationList() {
		return ImmutableList.copyOf(appRegs);
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "GetRegistrationsOut{" +
				"appRegs=" + appRegs +
				'}';
	}

	@Override
	public void validate() {
		// An empty list is accepted; only a null list or a null entry fails here.
		Preconditions.checkState(appRegs != null, "appRegs is NULL");

		for (AppRegistration reg : appRegs) {
			Preconditions.checkState(reg != null, "appRegs has NULL");
			reg.validate();
		}
	}
}
