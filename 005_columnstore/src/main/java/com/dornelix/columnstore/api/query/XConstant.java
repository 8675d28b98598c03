/*
 * Declares a typed query constant that exposes its value through getValue, with a shared factory
 * that builds one from a Java value. Every factory method hands its value to the internal Constant
 * class, so callers get constants without naming the implementation.
 */
package com.dornelix.columnstore.api.query;

import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.internal.query.Constant;

import java.util.Date;

public interface XConstant<T> extends XExpression
	{
    static Factory cFactory = new Factory();

    T getValue();


    class Factory
        {
        /**
         * The String cast fixes the generic type, so the null constant is an XConstant<String>.
         */
        public XConstant<String> createNull()
            {
            return new Constant<String>((String)null);
            }


        public XConstant<Boolean> create(boolean value)
            {
            return new Constant<Boolean>(value);
            }


        public XConstant<String> create(String value)
            {
            return new Constant<String>(value);
            }


        public XConstant<SimpleDate> create(SimpleDate value)
            {
            return new Constant<SimpleDate>(value);
            }


        /**
         * A java.util.Date is converted to SimpleDate first, so both date overloads yield
         * SimpleDate constants.
         */
        public XConstant<SimpleDate> create(Date value)
            {
            return new Constant<SimpleDate>(SimpleDate.create(value));
            }


        public XConstant<Integer> create(int value)
            {
            return new Constant<Integer>(value);
            }


        public XConstant<Double> create(double value)
            {
            return new Constant<Double>(value);
            }
        }
    }
