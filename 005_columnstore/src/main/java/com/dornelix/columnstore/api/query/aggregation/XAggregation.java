/*
 * Declares the aggregate expression type and a shared, stateless factory that maps each aggregate
 * request to an internal implementation. Single-column aggregates such as average, sum, min, max,
 * variance and standard deviation go to the SingleExpression factory. Two-column y/x statistics
 * such as correlation, covariance, slope and intercept go to the Statistical factory. Count-all
 * and weighted average construct their classes directly.
 */
package com.dornelix.columnstore.api.query.aggregation;

import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.internal.query.aggregation.CountAll;
import com.dornelix.columnstore.internal.query.aggregation.SingleExpression;
import com.dornelix.columnstore.internal.query.aggregation.Statistical;
import com.dornelix.columnstore.internal.query.aggregation.WeightedAverage;

public interface XAggregation extends XExpression
	{
    static Factory cFactory = new Factory();


    static class Factory
        {
        /**
         * Takes no column, unlike getCount(column), and builds CountAll directly instead of going
         * through SingleExpression.
         */
        public XAggregation getCountAll()
            {
            return new CountAll();
            }


        public XAggregation getAverage(XExpression column)
            {
            return SingleExpression.cFactory.getAverage(column);
            }

            
        /**
         * Overloaded by the two-argument getCount further down: this form goes to SingleExpression
         * while the y/x form goes to Statistical, so the argument count picks the implementation
         * family.
         */
        public XAggregation getCount(XExpression column)
            {
            return SingleExpression.cFactory.getCount(column);
            }


        public XAggregation getMax(XExpression column)
            {
            return SingleExpression.cFactory.getMax(column);
            }


        public XAggregation getMin(XExpression column)
            {
            return SingleExpression.cFactory.getMin(column);
            }


        public XAggregation getStandardDeviation(XExpression column)
            {
            return SingleExpression.cFactory.getStandardDeviation(column);
            }
            
        
        /**
         * The P variants here and for variance and covariance call separate factory methods from
         * their plain counterparts, so each pair yields distinct aggregations.
         */
        public XAggregation getStandardDeviationP(XExpression column)
            {
            return SingleExpression.cFactory.getStandardDeviationP(column);
            }


        public XAggregation getSum(XExpression column)
            {
            return SingleExpression.cFactory.getSum(column);
            }


        public XAggregation getVariance(XExpression column)
            {
            return SingleExpression.cFactory.getVariance(column);
            }
     
        
        public XAggregation getVarianceP(XExpression column)
            {
            return SingleExpression.cFactory.getVarianceP(column);
            }


        /**
         * The value and weight expressions are kept as separate roles, so swapping the two
         * arguments changes which column weights which.
         */
        public XAggregation getWeightedAverage(XExpression valueColumn, XExpression weightColumn)
            {
            return new WeightedAverage(valueColumn, weightColumn);
            }


        /**
         * From here on, each y/x method takes y first and x second and passes them to Statistical
         * in that same order, so keep that argument order when calling.
         */
        public XAggregation getCorrelation(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getCorrelation(y, x);
            }


        public XAggregation getCovariance(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getCovariance(y, x);
            }


        public XAggregation getCovarianceP(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getCovarianceP(y, x);
            }


        public XAggregation getCount(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getCount(y, x);
            }


        public XAggregation getSumProducts(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getSumProducts(y, x);
            }


        public XAggregation getSumSquaresIndependent(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getSumSquaresIndependent(y, x);
            }
        
        
        public XAggregation getSumSquaresDependent(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getSumSquaresDependent(y, x);
            }
        
        
        public XAggregation getAverageIndependent(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getAverageIndependent(y, x);
            }
        
        
        public XAggregation getAverageDependent(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getAverageDependent(y, x);
            }


        public XAggregation getIntercept(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getIntercept(y, x);
            }


        public XAggregation getSlope(XExpression y, XExpression x)
            {
            return Statistical.cFactory.getSlope(y, x);
            }
        }
	}
