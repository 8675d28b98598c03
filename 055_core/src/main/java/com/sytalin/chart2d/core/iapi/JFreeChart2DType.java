package com.sytalin.chart2d.core.iapi; public abstract class JFreeChart2DType extends com.sytalin.chart.core.iapi.charttypes.Abstract2DChartType { JFreeChart2DType(){super(null);} }
