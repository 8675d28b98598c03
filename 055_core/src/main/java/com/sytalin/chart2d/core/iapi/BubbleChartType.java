package com.sytalin.chart2d.core.iapi; public abstract class BubbleChartType extends JFreeChart2DType {}
