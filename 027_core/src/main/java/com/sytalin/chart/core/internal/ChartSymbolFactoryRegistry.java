/*
 * Maps a fixed set of symbol names to factories that build chart symbol objects, held in one
 * registry created when the class loads. The private constructor pairs each name constant with a
 * nested symbol class and hands it to the private helper, which wraps the class in a
 * GenericFactory and passes it to the inherited registration method. The two overrides give the
 * base registry its identifying name and the type every factory produces. Callers reach the
 * registry only through instance().
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.dornelix.general.core.iapi.factory.AbstractFactoryRegistry;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class ChartSymbolFactoryRegistry extends AbstractFactoryRegistry<QChartSymbol> {
	public static final String cSymbolBox = "BoxSymbol";
	public static final String cSymbolCircle = "CircleSymbol";
	public static final String cSymbolCross = "CrossSymbol";
	public static final String cSymbolDot = "DotSymbol";
	public static final String cSymbolHorizontalLine = "HorizontalLineSymbol";
	public static final String cSymbolNone = "NoSymbol";
	public static final String cSymbolPolygon = "PolygonSymbol";
	public static final String cSymbolDiamond = "DiamondSymbol";
	public static final String cSymbolTriangle = "TriangleSymbol";
	public static final String cSymbolSquare = "SquareSymbol";
	public static final String cSymbolStar = "StarSymbol";
	public static final String cSymbolVerticalLine = "VerticalLineSymbol";

	/**
	 * Built eagerly during class initialisation, so all registrations finish before instance() can
	 * hand it out.
	 */
	private static ChartSymbolFactoryRegistry sInstance = new ChartSymbolFactoryRegistry();

	public static ChartSymbolFactoryRegistry instance() {
		return sInstance;
	}

	/**
	 * Registers twelve name-to-class pairs, one per name constant; note that the "NoSymbol" name
	 * maps to the None class.
	 */
	private ChartSymbolFactoryRegistry() {
		register(cSymbolBox, ChartSymbol.Box.class);
		register(cSymbolCross, ChartSymbol.Cross.class);
		register(cSymbolCircle, ChartSymbol.Circle.class);
		register(cSymbolDot, ChartSymbol.Dot.class);
		register(cSymbolHorizontalLine, ChartSymbol.HorizontalLine.class);
		register(cSymbolNone, ChartSymbol.None.class);
		register(cSymbolPolygon, ChartSymbol.PolygonSymbol.class);
		register(cSymbolDiamond, ChartSymbol.Diamond.class);
		register(cSymbolTriangle, ChartSymbol.Triangle.class);
		register(cSymbolSquare, ChartSymbol.Square.class);
		register(cSymbolStar, ChartSymbol.Star.class);
		register(cSymbolVerticalLine, ChartSymbol.VerticalLine.class);
	}

	/**
	 * The factory is built with the same name used as the registry key, so a factory and its key
	 * always agree.
	 */
	private void register(String name, Class<? extends QChartSymbol> clazz) {
		register(name, new GenericFactory<QChartSymbol>(name, clazz));
	}

	@Override
	public String getRegistryName() {
		return "com.sytalin.chart.core.ChartSymbol";
	}

	@Override
	public Class<QChartSymbol> getProducedType() {
		return QChartSymbol.class;
	}
}
