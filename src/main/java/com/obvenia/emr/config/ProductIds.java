package com.obvenia.emr.config;

import android.util.Range;

/**
 * The range holds a single id; widen its bounds to accept more products.
 */
public class ProductIds {
    /**
     * Product id range of the EMR device.
     */
    public static final Range<Integer> productIdRange = new Range<>(31116, 31116);
}
