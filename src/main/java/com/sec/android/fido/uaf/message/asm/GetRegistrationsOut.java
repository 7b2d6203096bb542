package com.sec.android.fido.uaf.message.asm;

import com.b.a.b.x;
import com.b.b.m;
import com.b.b.u;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of app registrations. It may be empty but must not be null or hold null entries.
 */
public class GetRegistrationsOut implements Message {
	private final List<AppRegistration> appRegs;

	private GetRegistrationsOut(Builder builder) {
		this.appRegs = builder.appRegs;
	}

	public static GetRegistrationsOut fromJson(final String getRegistrationsOutString) {
		GetRegistrationsOut getRegistrationsOut = null;

		try {
			getRegistrationsOut = GsonHelper.fromJson(getRegistrationsOutString, GetRegistrationsOut.class);
		} catch (u | NullPointerException | ClassCastException | m ex) {
			throw new IllegalArgumentException(ex);
		}
		com.b.a.a.m.a(getRegistrationsOut != null, "gson.fromJson() return NULL");

		getRegistrationsOut.validate();

		return getRegistrationsOut;
	}

	public static final class Builder implements Message.Builder {
		private List<AppRegistration> appRegs;

		/**
		 * Copies the caller's list so later changes to it are not seen. A null argument stays null
		 * for validate() to report.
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
		return x.a(appRegs);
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
		com.b.a.a.m.b(appRegs != null, "appRegs is NULL");

		// Each registration runs its own validate(), so its rules apply as part of this message.
		for (AppRegistration reg : appRegs) {
			com.b.a.a.m.b(reg != null, "appRegs has NULL");
			reg.validate();
		}
	}
}
