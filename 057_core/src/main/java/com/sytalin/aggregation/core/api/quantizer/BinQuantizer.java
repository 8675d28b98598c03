package com.sytalin.aggregation.core.api.quantizer;

/**
 * Numbers in bins, with the width taken from the field's values until one is set.
 */
public class BinQuantizer extends AbstractBinQuantizer
{
}
