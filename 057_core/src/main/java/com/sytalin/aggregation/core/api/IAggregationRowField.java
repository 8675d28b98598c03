package com.sytalin.aggregation.core.api;

/**
 * The field that tells the rows of a table apart (its key, or the row number): grouping on it gives
 * one item per row.
 */
public interface IAggregationRowField extends IAggregationField
{
}
