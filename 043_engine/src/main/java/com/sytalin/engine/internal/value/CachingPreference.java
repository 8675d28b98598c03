package com.sytalin.engine.internal.value;

/**
 * The preference to cache values in a ValueList.
 */
public enum CachingPreference {

   /**
    * Caching is recommended always for the ValueList.
    */
   ALWAYS,

   /**
    * Caching is recommended for the ValueList.
    * It is a medium aggressiveness or the default.
    */
   NORMAL,

   /**
    * Caching is never recommended for the ValueList.
    */
   NEVER

}
