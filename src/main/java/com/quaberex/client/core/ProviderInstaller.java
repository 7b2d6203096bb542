/*
 * Registers the ZenveTia_advance and Ellazo JCA providers, each only when no provider of that name
 * is installed yet, so repeat calls add nothing.
 */
package com.quaberex.client.core;

import java.security.Security;

import zenvetia.core.provider.ZenveTia;

public class ProviderInstaller {

	public static void install(){
	    if(Security.getProvider("ZenveTia_advance") == null){
	        ZenveTia.addProvider();
	    }
	    if(Security.getProvider(com.ellazo.security.EllazoProvider.PROVIDER_NAME) == null){
	        com.ellazo.security.EllazoProvider.addProvider();
	    }
	}
}
