/*
 * Holds the SignatureRenderer most recently stored by InkSessionRunner.process, so other code can
 * read it later.
 */
package com.valnevel.image;

import java.util.ArrayList;
import java.util.List;

public class SessionHolder {
	private List<Object> pendingItems = new ArrayList<Object>();
	private SignatureRenderer session;
	
	public SignatureRenderer getSession() {
		return session;
	}
	
	public void setSession(SignatureRenderer session) {
		this.session = session;
	}
}
