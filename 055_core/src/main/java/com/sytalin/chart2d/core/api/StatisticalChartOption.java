package com.sytalin.chart2d.core.api; public enum StatisticalChartOption { X }
