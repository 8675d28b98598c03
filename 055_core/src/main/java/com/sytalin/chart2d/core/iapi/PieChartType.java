package com.sytalin.chart2d.core.iapi; public abstract class PieChartType extends JFreeChart2DType {}
