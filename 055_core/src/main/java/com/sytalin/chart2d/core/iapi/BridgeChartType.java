package com.sytalin.chart2d.core.iapi; public abstract class BridgeChartType extends JFreeChart2DType {}
