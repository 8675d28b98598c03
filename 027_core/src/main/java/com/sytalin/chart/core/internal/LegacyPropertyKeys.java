/*
 * Defines three typed anonymous property keys, for series colour, symbol colour and gradient
 * direction, each obtained once from the factory with the same string for both name arguments.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.awt.Color;

public class LegacyPropertyKeys {

  public static final XAnonymousProperty<Color> cLegacySeriesColorKey =
    XAnonymousProperty.cFactory.get("seriesColor", "seriesColor", Color.class);
  public static final XAnonymousProperty<Color> cLegacySymbolColorKey =
    XAnonymousProperty.cFactory.get("symbolColor", "symbolColor", Color.class);
  public static final XAnonymousProperty<IHasAutoGradient.GradientDirection> cLegacyGradientDirectionKey =
    XAnonymousProperty.cFactory.get("gradientDirection", "gradientDirection", IHasAutoGradient.GradientDirection.class);

}
