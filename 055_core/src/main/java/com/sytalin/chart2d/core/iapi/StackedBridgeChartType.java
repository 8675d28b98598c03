package com.sytalin.chart2d.core.iapi; public abstract class StackedBridgeChartType extends JFreeChart2DType {}
