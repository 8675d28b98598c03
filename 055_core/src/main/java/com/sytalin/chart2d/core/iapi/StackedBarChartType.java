package com.sytalin.chart2d.core.iapi; public abstract class StackedBarChartType extends JFreeChart2DType {}
