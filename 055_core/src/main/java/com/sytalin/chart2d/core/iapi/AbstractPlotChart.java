package com.sytalin.chart2d.core.iapi; public abstract class AbstractPlotChart extends JFreeChart2DType {}
