/*
 * Defines string constants for chart type and series type names, for tags of dictionaries, lists,
 * styles and layout, and for the values of fill styles, symbols, orientation, dimensions, dash
 * patterns, and line caps and joins. The class has no state and no methods. Several values differ
 * only by case, or share one string, as traced below.
 */
package com.sytalin.chart.core.iapi;

/**
 * Every field is a public static final String set from a literal, so each is a compile-time
 * constant copied into the classes that use it. After a value changes, those classes must be
 * recompiled to see it.
 */
public class PersistenceStrings
	{
	// string names for different chart types
	public static final String cChart = "chart";
    public static final String cGlue = "glue";

	/**
	 * Chart type names mix spaced forms such as "Stacked Bar" with joined ones such as
	 * "BarLineArea", so they only match when written exactly as here.
	 */
	public static final String cLineChart = "Line";
	public static final String cBarChart = "Bar";
	public static final String cStackedBarChart = "Stacked Bar";
	public static final String cAreaChart = "Area";
	public static final String cStackedAreaChart = "Stacked Area";
	public static final String cBarLineAreaChart = "BarLineArea";

	public static final String cBubbleChart = "Bubble";
	public static final String cWhiskerChart = "Whisker";
	public static final String cStatisticalBarChart = "StatisticalBar";
	public static final String cStatisticalLineChart = "StatisticalLine";
	public static final String cStatisticalPlotChart = "StatisticalPlot";
	public static final String cScatterChart = "Scatter";
	public static final String cPlotChart = "Plot";

	/**
	 * cPieChart and cPieSeries differ only by case: "Pie" against "pie".
	 */
	public static final String cPieChart = "Pie";

	public static final String cRadarChart = "Radar";
	public static final String cAreaRadarChart = "Area Radar";
	public static final String cPolarChart = "Polar";


	public static final String c3DBarChart = "3DBar";
	public static final String c3DSurfaceChart = "3DSurface";
	public static final String c3DRibbonChart = "3DRibbon";
	public static final String c3DScatterChart = "3DScatter";

	/**
	 * cBar, cLine and cArea hold the same strings as cBarChart, cLineChart and cAreaChart.
	 * Comparing a value against either constant of a pair gives the same result.
	 */
	public static final String cBar = "Bar";
	public static final String cLine = "Line";
	public static final String cArea = "Area";
	public static final String cStackingArea = "StackingArea";
	public static final String cStackingBar = "StackingBar";
	public static final String cSurface = "Surface";
	
	// tags for different dictionaries and lists
	public static final String cIndexTag = "index";
	/**
	 * Tag names are case-sensitive strings. For example, cTypeTag and cTypeDictTag differ only by
	 * the "Dict" suffix, and so do each style tag and its dictionary tag.
	 */
	public static final String cNameTag = "name";
	public static final String cTypeTag = "type";
	public static final String cTypeDictTag = "typeDict";
	public static final String cDataViewTag = "dataViews";
	public static final String cChartStylesTag = "chartStyles";
	public static final String cLineStyleTag = "lineStyle";
	public static final String cLineStyleDictTag = "lineStyleDict";
	public static final String cFillStyleTag = "fillStyle";
	public static final String cFillStyleDictTag = "fillStyleDict";
	public static final String cFillAndLineStyleTag = "fillAndLineStyle";
	public static final String cSymbolStyleTag = "symbolStyle";
	public static final String cSymbolStyleDictTag = "symbolStyleDict";
	public static final String cBackgroundFillTag = "backgroundFill";

	public static final String cColorTag = "color";
	public static final String cPatternTag = "pattern";
	public static final String cCapTypeTag = "lineCap";
	public static final String cJoinTypeTag = "joinType";
	public static final String cWidthTag = "width";

	public static final String cShapeTag = "shape";
	public static final String cSizeTag = "size";

	public static final String cChartLayoutTag = "chartLayout";
	/**
	 * cChartInfoTag holds the same "chart" string as cChart, so the value alone does not tell
	 * which of the two was meant.
	 */
	public static final String cChartInfoTag = "chart";

	public static final String cCustomPatternTag = "customPattern";
	public static final String cCustomLegendPatternTag = "customLegendPattern";


	/**
	 * The leading underscore is part of the value and must be kept when matching it.
	 */
	public static final String cOid = "_oid";

	public static final String cSeries = "series";
	public static final String cPoint = "point";

	public static final String cChartStyle = "chartStyle";
    
    public static final String cOrientation = "orientation";
	public static final String cDimension = "dimensions";
	public static final String cAxisColor = "axisColor";
	public static final String cAxisFont = "axisFont";
	public static final String cAxisFontColor = "axisFontColor";
	public static final String cXRotation = "xRotation";
	public static final String cYRotation = "zRotation";
	public static final String cZRotation = "yRotation";
	public static final String cXScale = "xScale";
	public static final String cYScale = "zScale";
	public static final String cZScale = "yScale";
	public static final String cContoured = "contoured";
	public static final String cZoned = "zoned";
	public static final String cAxes = "axes";
	/**
	 * The short value "id" is matched exactly; no other constant here holds it.
	 */
	public static final String cAxisId = "id";
	public static final String cXAxis = "xAxis";
	public static final String cYAxis = "yAxis";
	public static final String cZAxis = "zAxis";
	public static final String cOpaque = "opaque";

	/**
	 * The grid visibility tags name the first and second planes rather than axes.
	 */
	public static final String cGrids = "grids";
	public static final String cGridFirstVisible = "firstPlaneVisible";
	public static final String cGridSecondVisible = "secondPlaneVisible";
	
	public static final String cCubeBackground = "cubeBackground";

	public static final String cRibboned = "ribboned";
	
	/**
	 * The series type list tags for 2D and 3D start with a digit and use a lowercase "d".
	 */
	public static final String c2dSeriesTypes = "2dSeriesTypes";
	public static final String c3dSeriesTypes = "3dSeriesTypes";
	
	public static final String cSeriesMapping = "seriesMapping";
	public static final String cPointMapping = "pointMapping";

	//series types
	public static final String cUnknown = "unknown";
	/**
	 * Series type names are camel-cased and start in lowercase. So "bar" here differs from the
	 * chart type "Bar" under String.equals, though equalsIgnoreCase would match them.
	 */
	public static final String cBarSeries = "bar";
	public static final String cStackingBarSeries = "stackingBar";
	public static final String cAreaSeries = "area";
	public static final String cStackingAreaSeries = "stackingArea";
	public static final String cBubbleSeries = "bubble";

    public static final String cAreaRadarSeries = "areaRadar";
	public static final String cWhiskerSeries = "whisker";
	public static final String cStatisticalLineSeries = "statisticalLine";
	public static final String cStatisticalBarSeries = "statisticalBar";
	public static final String cStatisticalPlotSeries = "statisticalPlot";
	public static final String cCandleSeries = "candle";
	public static final String cHiLoSeries = "hilo";
	public static final String cHiLoOpenCloseSeries = "hiloOpenClose";
	public static final String cPieSeries = "pie";
	public static final String cLineSeries = "line";
	public static final String cPolarSeries = "polar";
	public static final String cRadarSeries = "radar";
	public static final String cScatterPlotSeries = "scatterPlot";

	/**
	 * c3DBarSeries starts with a lowercase "3d", unlike the "3DBar" chart type name.
	 */
	public static final String c3DBarSeries = "3dBar";
	public static final String cPlotSeries = "plot";
	public static final String cRibbonSeries = "ribbon";
	public static final String cSurfacePlotSeries = "surfacePlot";
	public static final String cSolidSurface = "solidSurface";
	public static final String cDropScatter = "dropScatter";

	
	// different strings denoting fill styles
	public static final String cNone = "none";
	public static final String cSolid = "solid";
	/**
	 * The percentage fills write the number followed by "percent" with no separator, as in
	 * "50percent".
	 */
	public static final String c25Pct = "25percent";
	public static final String c50Pct = "50percent";
	public static final String c75Pct = "75percent";
	public static final String cHorizontalStripe = "horizontalStripe";
	public static final String cVerticalStripe = "verticalStripe";
	public static final String c45Stripe = "45DegreeStripe";
	public static final String c135Stripe = "135DegreeStripe";
	public static final String cDiagHatched = "diagonalHatched";
	public static final String cCrossHatched = "crossHatched";
	public static final String cCustomFill = "customFill";
	public static final String cCustomPaint = "customPaint";
	/**
	 * The custom fill, paint and stack values are separate strings from the custom pattern tags
	 * cCustomPatternTag and cCustomLegendPatternTag.
	 */
	public static final String cCustomStack = "customStack";

	// symbol types
	public static final String cBox = "box";
	/**
	 * cBox and cSquare are different strings, so a comparison against one never matches the other.
	 */
	public static final String cCircle = "circle";
	public static final String cDiamond = "diamond";
	public static final String cDot = "dot";
	public static final String cTriangle = "triangle";
	public static final String cStar = "star";
	public static final String cHorizLine = "horizontalLine";
	public static final String cVertLine = "vertLine";
	public static final String cCross = "cross";
	public static final String cSquare = "square";

	// orientation options

	public static final String cHorizontal = "horizontal";
	public static final String cVertical = "vertical";

	// 3D options
	public static final String c2d = "2d";
	/**
	 * The dimension values are lowercase "2d" and "3d", while the chart type names above use an
	 * uppercase "3D" prefix.
	 */
	public static final String c3d = "3d";


	// dash patterns
	public static final String cLongDash = "longDash";
	public static final String cShortDash = "shortDash";
	public static final String cLSLDash = "lslDash";
	public static final String cDashDot = "dashDot";

	//line cap styles
	public static final String cCapButt = "capButt";
	/**
	 * Cap and join values carry "cap" and "join" prefixes, so a cap value such as cCapRound never
	 * equals a join value such as cJoinRound.
	 */
	public static final String cCapRound = "capRound";
	public static final String cCapSquare = "capSquare";

	//line join styles
	public static final String cJoinMiter = "joinMiter";
	public static final String cJoinBevel = "joinBevel";
	public static final String cJoinRound = "joinRound";
	
	
	}
