package com.dornelix.general.core.iapi.math;

/**
 * The MT19937 Mersenne Twister pseudo-random generator. Not thread safe: give each thread its own.
 */
public class MersenneTwisterFast
{
	private static final int N = 624, M = 397;

	private static final int cMatrixA = 0x9908b0df, cUpper = 0x80000000, cLower = 0x7fffffff;

	private final int[] mt = new int[N];

	private int index;

	/**
	 * Seeded from the clock
	 */
	public MersenneTwisterFast()
	{
		this( System.nanoTime() ^ System.currentTimeMillis() );
	}

	public MersenneTwisterFast( final long inSeed )
	{
		mt[0] = (int) ( inSeed ^ ( inSeed >>> 32 ) );
		for( int i = 1; i < N; i++ )
			mt[i] = 1812433253 * ( mt[i - 1] ^ ( mt[i - 1] >>> 30 ) ) + i;
		index = N;
	}

	private int next32()
	{
		if( index >= N )
		{
			for( int k = 0; k < N; k++ )
			{
				int y = ( mt[k] & cUpper ) | ( mt[( k + 1 ) % N] & cLower );
				mt[k] = mt[( k + M ) % N] ^ ( y >>> 1 ) ^ ( ( y & 1 ) == 0 ? 0 : cMatrixA );
			}
			index = 0;
		}
		int y = mt[index++];
		y ^= y >>> 11;
		y ^= ( y << 7 ) & 0x9d2c5680;
		y ^= ( y << 15 ) & 0xefc60000;
		y ^= y >>> 18;
		return y;
	}

	/**
	 * @return A double uniformly drawn from [0, 1), with 53 random bits
	 */
	public double nextDouble()
	{
		long hi = ( next32() >>> 6 ) & 0x3ffffffL, lo = ( next32() >>> 5 ) & 0x7ffffffL;
		return ( ( hi << 27 ) + lo ) / (double) ( 1L << 53 );
	}
}
