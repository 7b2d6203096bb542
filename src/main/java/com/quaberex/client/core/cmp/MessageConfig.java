package com.quaberex.client.core.cmp;

import com.ellazo.security.a.ag;
import com.ellazo.security.a.al;
import com.ellazo.security.a.g_2;
import com.ellazo.security.a.k.a;

public class MessageConfig {
	private ag counter;
	private g_2 nonce;
	private a digestAlgorithm;
	private a macAlgorithm;
	
	public MessageConfig(byte[] nonce, int iterationCount) {
		digestAlgorithm = new a(com.ellazo.security.a.g.a.i);
		macAlgorithm = new a(com.ellazo.security.a.g.a.e);
		
		setNonce(nonce);
		setCounter(iterationCount);
	}

	public void setCounter(int counter){
		this.counter = new ag(counter);
	}
	
	public void setNonce(byte[] nonce){
		this.nonce = new al(nonce);
	}
	
	
}
