/*
 * Finds a class or resource relative to the classpath root and returns its URL's file part, or
 * null.
 */
package com.zenbevex.fido.util;

import java.net.URL;

import m8.Strings;

public class ResourceLocation {
	public String getResourceURL(String resource) {
		return getResourceURL(resource, true);
	}

	public String getResourceURL(String resource, boolean isClassType) {
		String resourceName = null;
		// "a.b.C" becomes "/a/b/C.class". Other names get a leading slash so lookup starts at the
		// root.
		if (isClassType)
			resourceName = Strings.concat("/", resource.replace('.', '/').trim(), ".class");
		else {
			if (!resource.startsWith("/"))
				resourceName = "/" + resource.trim();
			else
				resourceName = resource.trim();
		}

		URL url = ResourceLocation.class.getResource(resourceName);

		if (url == null) {
			return null;
		} else {
			return url.getFile();
		}
	}

}
