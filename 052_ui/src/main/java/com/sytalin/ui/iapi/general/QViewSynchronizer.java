package com.sytalin.ui.iapi.general;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;

import java.util.Map;

/**
 * The interface for activating and deactivating synchronization
 */
public interface QViewSynchronizer {
public void setEnabled(boolean enabled);
public boolean isEnabled();
/**
 * At most one item per category, as a Map keeps one value per key.
 */
public Map<QCategory, QItem> getState();
}
