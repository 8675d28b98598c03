package com.sytalin.engine.iapi;

/**
 * Chooses how getMinimalName writes node names.
 */
public enum QuotingStyle {

    /**
     * Use quotes.
     */
    Quoted,

    /**
     * Use escape characters.
     */
    Escaped,

    /**
     * Use no extra characters.
     */
    Plain,


}
