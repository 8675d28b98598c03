/*
 * Interns NodeFormat values in a static weak map keyed by equality, so equal formats resolve to
 * one shared instance.
 */
package com.sytalin.core.internal.view.spreadsheet;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class NodeFormatUniquer {
    private static final Map<NodeFormat, WeakReference<NodeFormat>> sNodeFormats
            = new WeakHashMap();

    public static synchronized NodeFormat getUniqueFormat
            (NodeFormat formatToFind) {
        WeakReference<NodeFormat> reference = sNodeFormats.get(formatToFind);

        NodeFormat uniqueFormat = null;
        if (reference != null) {
            uniqueFormat = reference.get();
        }

        // An unknown format, or one whose cached copy was collected, becomes the canonical
        // instance itself.
        if (uniqueFormat == null) {
            uniqueFormat = formatToFind;
            sNodeFormats.put(uniqueFormat, new WeakReference(uniqueFormat));
        }

        return uniqueFormat;
    }

}
