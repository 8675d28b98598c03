package com.sytalin.engine.iapi;

/**
 * Link cache entry keys begin with the prefix, and their parts are joined by the separator.
 */
public class EngineConstants {
	
	/** Prefix of link cache entries. */
	public static final String cLinkCachePrefix = "__LINK_CACHE__!";
	/** Separator used within link cache entries. */
	public static final String cLinkCacheSeparator = "_2_";
}
