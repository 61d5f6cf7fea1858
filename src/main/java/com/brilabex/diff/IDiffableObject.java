package com.brilabex.diff;

/**
 * An object that can list its differences from another one.
 */
public interface IDiffableObject {
	DifferenceCollection getDifferences(IDiffableObject other);
}
