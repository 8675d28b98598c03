/*
 * Each mode aggregates a sequence of cells into one double and has a display label taken from
 * Messages. createSession hands out a fresh accumulator; the caller calls visit once per cell,
 * then reads result. Every session keeps its running total in the value field it inherits from
 * AbstractSession, and Average also keeps a count.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.iapi.QInternalCell;

/**
 *  Calculation mode designator
 */
public enum CalculatorMode {
	/**
	 * Calling visit on this session throws, so no cells may be fed to it; result returns the
	 * default 0.
	 */
	None(       Messages.getString( "CalculatorMode_NoneLabel"    ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				public void visit( final QInternalCell cell ) { throw new RuntimeException( "Should not be called" ); }
			};
		};
	},
	Sum(        Messages.getString( "CalculatorMode_SumLabel"     ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				public void visit( final QInternalCell cell ) { 
					value += cell.getNumberValue( ); 
				}
			};
		};
	},
	Count(      Messages.getString( "CalculatorMode_CountLabel"   ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				public void visit( final QInternalCell cell ) { 
					if ( cell.isNumber( ) )
						value += 1;
				}
			};
		};
	},
	/**
	 * Unlike Count, which counts only numeric cells, this counts every non-empty cell.
	 */
	CountA(     Messages.getString( "CalculatorMode_CountALabel"  ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				public void visit( final QInternalCell cell ) { 
					if ( !cell.isEmpty( ) )
						value += 1;
				}
			};
		};
	},
	Average(    Messages.getString( "CalculatorMode_AverageLabel" ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				int count;
				
				public void visit( final QInternalCell cell ) { 
					if ( cell.isNumber( ) ) {
						value += cell.getNumberValue( ); 
						count++;
					}
				}
				
				// Example: cells 2, 4 and a text cell give value 6 and count 2, so the result is
				// 3; with no numeric cells this is 0.0 / 0, which is NaN.
				public double result( ) { return value / count; } 
			};
		};
	},
	/**
	 * Starting at positive infinity lets the first number always replace it; with no numbers the
	 * result stays infinite.
	 */
	Minimum(    Messages.getString( "CalculatorMode_MinLabel"     ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				{ value = Double.POSITIVE_INFINITY; }
				public void visit( final QInternalCell cell ) { 
					if ( cell.isNumber( ) ) {
						double v = cell.getNumberValue( );
						if ( v < value )
							value = v;
					}
				}
				
			};
		};
	},
	Maximum(    Messages.getString( "CalculatorMode_MaxLabel"     ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				{ value = Double.NEGATIVE_INFINITY; }
				public void visit( final QInternalCell cell ) { 
					if ( cell.isNumber( ) ) {
						double v = cell.getNumberValue( );
						if ( v > value )
							value = v;
					}
				}
				
			};
		};
	},
	/**
	 * Starting at 1 means a session that sees no numbers returns 1.
	 */
	Product(    Messages.getString( "CalculatorMode_ProductLabel" ) ) {
		public Session createSession( ) {
			return new AbstractSession( ) {
				{ value = 1; }
				public void visit( final QInternalCell cell ) { 
					if ( cell.isNumber( ) )
						value *= cell.getNumberValue( );
				}
			};
		};
	};

	/**
	 * Each call returns a new session, so separate aggregations never share a total.
	 */
	abstract public Session createSession( );

	public interface Session {
		void visit( final QInternalCell cell );
		
		double result( );
	}
	
	private static abstract class AbstractSession implements Session {
		double value;
		
		public double result( ) { return value; }; 
	}
	
	String label;
	
	CalculatorMode( final String label ) { this.label = label; }
	
	public String getLabel( ) { return label; }
}
