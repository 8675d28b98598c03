package com.dornelix.general.core.iapi.change;

/**
 * Marks objects whose state changes only through posted changes.
 */
public interface Transactional
{
}
