package com.dornelix.general.core.iapi.array;

/**
 * A fixed-size array that stores only the elements differing from its compressed value (the
 * value every element has until set otherwise). X names the plain array type it stands for.
 */
public interface XSparseArray<X>
{
	int getSize();

	/**
	 * The number of elements held apart from the compressed value.
	 */
	int getNonCompressedCount();

	/**
	 * The fraction of elements equal to the compressed value: 1 for an array holding nothing else.
	 */
	double getCompression();

	/**
	 * The fraction of table slots whose entry sits away from its hashed home slot.
	 */
	double getCollisionFactor();

	/**
	 * Copies count elements from offset to destination at destinationOffset; the ranges may overlap
	 * when destination is this array.
	 */
	void copyTo( int offset, XSparseArray<X> destination, int destinationOffset, int count );
}
