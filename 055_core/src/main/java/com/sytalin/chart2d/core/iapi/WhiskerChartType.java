package com.sytalin.chart2d.core.iapi; public abstract class WhiskerChartType extends JFreeChart2DType {}
