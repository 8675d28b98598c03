package com.sytalin.chart2d.core.api; public interface QCombinationChartType {}
