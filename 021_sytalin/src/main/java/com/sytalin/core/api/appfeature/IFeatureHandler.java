/*
 * Reports the license state and handles a model document that lacks a feature.
 */
package com.sytalin.core.api.appfeature;

import com.sytalin.core.api.QModelDocument;

public interface IFeatureHandler {
    void handleMissingFeature(QModelDocument modelDocument);
    boolean isLicensed();
}
