/*
 * Converts raw field values into model values, with one shared parser per data type chosen by
 * getParser. Each parser maps null to the empty value and converts values already of a matching
 * Java type directly. Otherwise it parses the value's text, and when parsing fails it keeps that
 * text as a string value instead of throwing. Date and date-time values become numbers in the
 * Sytalin date form.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.general.core.iapi.numberformat.DateFormatParser;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.DataTypeParser;

import java.util.Date;

/**
 * Static utility methods to parse Strings into QValue's.  There is
 * one parser for each DataType.  In some cases an existing Sytalin
 * utility parser is used.
 */
public abstract class ValueParser 
{
    /**
     * The only public parser instance. getParser also returns it for String and for any type
     * without its own case.
     */
    public static final ValueParser cStringParser = new ValueParser()
    {
        @Override
        public QValue parseValue( Object value )
        {
            if ( value == null )
            {
                return QInternalValueFactory.cEmptyValue;
            }
            
            // Any non-null object is stored as the text of its toString.
            return QInternalValueFactory.cInstance.createStringValue( value.toString() );
        }
    };
    
    /**
     * Fetches the InputParser instance once and reuses it for every call.
     */
    private static final ValueParser cDoubleParser = new ValueParser()
    {
        private final InputParser numberParser = InputParser.instance();
        
        @Override
        public QValue parseValue( Object value )
        {
            if ( value == null )
            {
                return QInternalValueFactory.cEmptyValue;
            }
            
            if ( value instanceof Number )
            {
                // Every boxed number is widened to double, so a Long beyond 2^53 loses precision.
                return QInternalValueFactory.cInstance.createNumberValue( ((Number) value).doubleValue() );
            }
    
            // Text that parseDecimal cannot read gives null and is kept as a string, so "abc" in a
            // Double column stays "abc".
            final InputParser.NumberFormatPair result = numberParser.parseDecimal( value.toString() );
            if ( result != null )
            {
                return QInternalValueFactory.cInstance.createNumberValue( result.number );
            }
            else
            {
                return QInternalValueFactory.cInstance.createStringValue( value.toString() );
            }
        }
    };
    
    private static final ValueParser cIntegerParser = new ValueParser()
    {
        @Override
        public QValue parseValue( Object value )
        {
            if ( value == null )
            {
                return QInternalValueFactory.cEmptyValue;
            }
            
            if ( value instanceof Number )
            {
                // intValue truncates toward zero, so 3.9 becomes 3, and a Long outside the int
                // range wraps.
                return QInternalValueFactory.cInstance.createNumberValue( ((Number) value).intValue() );
            }
            
            // The parse result is cast to Integer. null means the text was not an integer, and the
            // text is then kept as a string.
            final Integer result = (Integer) DataTypeParser.cIntegerParser.parse( value.toString() );
            if ( result != null )
            {
                return QInternalValueFactory.cInstance.createNumberValue( result.intValue() );
            }
            else
            {
                return QInternalValueFactory.cInstance.createStringValue( value.toString() );
            }
        }
    };
    
    private static final ValueParser cDateParser = new ValueParser()
    {
        // Each date parser holds its own DateFormatParser, created once and reused across calls.
        private final DateFormatParser dateParser = new DateFormatParser();
        
        @Override
        public QValue parseValue( Object value )
        {
            if ( value == null )
            {
                return QInternalValueFactory.cEmptyValue;
            }
            
            if ( value instanceof Date )
            {
                // The Sytalin date is a day count whose fraction is the time of day.
                double sytalinDate = SubxDateTime.convertMillisToSytalinDate( ((Date)value).getTime() );
                
                // Drop the time of day, a Date value keeps only the day.
                sytalinDate = Math.floor( sytalinDate );
                
                // Example: floor of 45000.75 gives 45000, so only the day remains.
                return QInternalValueFactory.cInstance.createNumberValue( sytalinDate );
            }
            
            // Text goes through parseDate, which reads a date only, while the date-time parser
            // uses parseDateTime.
            final InputParser.NumberFormatPair result = dateParser.parseDate( value.toString() );
            if ( result != null )
            {
                return QInternalValueFactory.cInstance.createNumberValue( result.number );
            }
            else
            {
                return QInternalValueFactory.cInstance.createStringValue( value.toString() );
            }
        }
    };
    
    private static final ValueParser cDateTimeParser = new ValueParser()
    {
        private final DateFormatParser dateParser = new DateFormatParser();
        
        @Override
        public QValue parseValue( Object value )
        {
            if ( value == null )
            {
                return QInternalValueFactory.cEmptyValue;
            }
            
            if ( value instanceof Date )
            {
                // Unlike the date parser, this keeps the fraction that holds the time of day.
                return QInternalValueFactory.cInstance.createNumberValue(
                        SubxDateTime.convertMillisToSytalinDate( ((Date)value).getTime() )  );
            }
            
            final InputParser.NumberFormatPair result = dateParser.parseDateTime( value.toString() );
            if ( result != null )
            {
                return QInternalValueFactory.cInstance.createNumberValue( result.number );
            }
            else
            {
                return QInternalValueFactory.cInstance.createStringValue( value.toString() );
            }
        }
    };
    
    /**
     * Can be anything - usually one of the typed factory methods from the QInternalValueFactory
     * 
     * @param value
     * @return A QValue object built out of the specified text.
     */
    public abstract QValue parseValue( Object value );
    
    /**
     * @param type The data type of a field in the input text.
     * @return A parser of the specified type.  If the value is not a capable
     * of producing that type, a string is returned.
     */
    public static ValueParser getParser( DataType type )
    {
        // A null type makes the enum switch throw a NullPointerException.
        switch( type )
        {
            case Date:
                return cDateParser;
            case DateTime:
                return cDateTimeParser;
            case Double:
                return cDoubleParser;
            case Integer:   
                return cIntegerParser;
            case String:
            // Any DataType constant without its own case falls through to the string parser.
            default:
                return cStringParser;
        }
    }
}
