/*
 * Keeps one shared registry of Definition objects, indexed in three levels: by type, then URI,
 * then version, in Hashtables. addDefinition creates the inner tables as needed and replaces an
 * entry that has the same type, URI and version. getDefinition and delDefinition follow the same
 * three keys and return null or false when any level is missing. A separate authentication
 * Definition is kept outside the registry.
 */
package com.vmware.rlang.store;

import com.vmware.rlang.common.Enums;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Store {

	private Hashtable<Enums.geDefinitionType, Hashtable<String, Hashtable<String, Definition>>> mRepositories;

	private Definition moAuthenticationDefinition;

	private static Log mLogger = LogFactory.getLog(Store.class.getCanonicalName());

	private Store() {
		mRepositories = new Hashtable<Enums.geDefinitionType, Hashtable<String, Hashtable<String, Definition>>>();
		moAuthenticationDefinition = new Definition();
	}

	private static Store __instance = null;

	public static Store instance() {
		if (__instance == null) {
			synchronized (Store.class) {
				if (__instance == null) {
					__instance = new Store();
				}
			}
		}
		return __instance;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone() not supported on Singleton Class!");
	}

	/**
	 * Removes only the version entry; the URI and type tables remain even when they become empty.
	 */
	public boolean delDefinition(String sUri, Enums.geDefinitionType type, String sVersion) {
		boolean bRet = false;
		if (mRepositories.containsKey(type)) {
			if (mRepositories.get(type).containsKey(sUri)) {
				if (mRepositories.get(type).get(sUri).containsKey(sVersion)) {
					bRet = mRepositories.get(type).get(sUri).remove(sVersion) != null;
				}
			}
		}
		return bRet;
	}

	public Definition getDefinition(String sUri, Enums.geDefinitionType type, String sVersion) {
		Definition oDefinition = null;
		if (mRepositories.containsKey(type)) {
			if (mRepositories.get(type).containsKey(sUri)) {
				if (mRepositories.get(type).get(sUri).containsKey(sVersion)) {
					oDefinition = mRepositories.get(type).get(sUri).get(sVersion);
				}
			}
		}
		return oDefinition;
	}

	/**
	 * Hashtable rejects null keys, so a definition with a null URI, as a newly constructed
	 * Definition has, throws NullPointerException here. The version table for a new URI is an
	 * anonymous Hashtable subclass seeded in its initializer.
	 */
	public void addDefinition(Definition oDefinition) {
		if (!mRepositories.containsKey(oDefinition.getType())) {
			mRepositories.put(oDefinition.getType(), new Hashtable<String, Hashtable<String, Definition>>());
		}
		if (!mRepositories.get(oDefinition.getType()).containsKey(oDefinition.getUri())) {
			mRepositories.get(oDefinition.getType()).put(oDefinition.getUri(),
					new Hashtable<String, Definition>() {
						{
							put(oDefinition.getVersion(), oDefinition);
						}
					});
		} else {
			// A second definition with the same type, URI and version overwrites the first after a
			// warning.
			if (mRepositories.get(oDefinition.getType()).get(oDefinition.getUri())
					.containsKey(oDefinition.getVersion())) {
				mLogger.warn(String.format("Details of the definition [%s] were replaced", oDefinition.getUri()));
			}
			mRepositories.get(oDefinition.getType()).get(oDefinition.getUri())
					.put(oDefinition.getVersion(), oDefinition);
		}
	}

	/**
	 * Returns the same Definition each time, so callers change it in place through its setters.
	 */
	public Definition getAuthenticationDefinition() {
		return this.moAuthenticationDefinition;
	}

}
