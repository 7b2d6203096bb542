package com.zenbevex.fido.api;

import com.zenbevex.fido.spass.SpassHandler;
import com.zenbevex.fido.util.LogWriter;

public class FidoConfigure {

	public static boolean isSet = false;

	protected SpassHandler spassHandler = null;
	
	/**
	 * Runs zenbevexManager.init() at most once per process. isSet is set only after init returns,
	 * so a failed init is tried again on the next call.
	 */
	public static void setDefaultConfigure() throws zenbevexException, zenbevexGEnvException{
		if (LogWriter._DEBUG) LogWriter.writeLog("start setDefaultConfigure()...");
		if(isSet) {
			if (LogWriter._DEBUG) LogWriter.writeLog("setDefaultConfigure() is complete already and out routine");
			return;
		}
		
		zenbevexManager.init();
		
		isSet = true;
		
		if (LogWriter._DEBUG) LogWriter.writeLog("end setDefaultConfigure()...");
	}

	public SpassHandler getSpassHandler() {
		return spassHandler;
	}

	public void setSpassHandler(SpassHandler spassHandler) {
		this.spassHandler = spassHandler;
	}

}
