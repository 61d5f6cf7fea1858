package com.brilabex.types.collections;

import java.util.HashSet;

/**
 * 
 * A set of indices that identify rows in an info table
 *
 */
public final class RowIndices extends HashSet<Integer> {}
