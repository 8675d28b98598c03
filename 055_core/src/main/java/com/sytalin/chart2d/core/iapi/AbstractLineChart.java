package com.sytalin.chart2d.core.iapi; public abstract class AbstractLineChart extends JFreeChart2DType {}
