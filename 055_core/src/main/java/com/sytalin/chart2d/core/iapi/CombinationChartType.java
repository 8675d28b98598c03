package com.sytalin.chart2d.core.iapi; public abstract class CombinationChartType extends JFreeChart2DType { public static class SeriesFormat {} }
