package com.sytalin.chart2d.core.iapi; public abstract class AbstractBarChartType extends JFreeChart2DType {}
