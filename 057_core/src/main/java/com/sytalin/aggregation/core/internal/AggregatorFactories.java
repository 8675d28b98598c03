/*
 * Static catalogue of quantizer and summarizer factories, chosen by a field's DataType and by
 * whether it is the row field. The quantizer factories are three shared constants. The summarizer
 * factories sit in one list filled at class load: standard kinds first in ordinal order, then
 * weighted average, then the statistical kinds. Lookups by standard kind index into that list, so
 * its order ties each kind to its factory.
 */
package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.api.quantizer.BinQuantizer;
import com.sytalin.aggregation.core.api.quantizer.DateFieldQuantizer;
import com.sytalin.aggregation.core.api.quantizer.IdentityQuantizer;
import com.sytalin.aggregation.core.api.summarizer.StandardSummarizer;
import com.sytalin.aggregation.core.api.summarizer.StatisticalSummarizer;
import com.sytalin.aggregation.core.api.summarizer.WeightedAverageSummarizer;
import com.dornelix.general.data.core.api.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * The quantizers and summarizers fields offer, by the field's type.
 */
public final class AggregatorFactories
{
	/**
	 * Builds quantizers from a supplier and recognizes them by exact class, so one factory stands
	 * for one quantizer class.
	 */
	private static class QuantizerFactory<T extends IQuantizer> implements IQuantizer.Factory<T>
	{
		private final Class<T> type;
		private final Supplier<T> supplier;
		private final String key;

		QuantizerFactory( final Class<T> type, final Supplier<T> supplier, final String key )
		{
			this.type = type;
			this.supplier = supplier;
			this.key = key;
		}

		public T create()
		{
			return supplier.get();
		}

		public boolean created( final Object object )
		{
			// An exact class match means an instance of a subclass is not counted as created here.
			return object != null && object.getClass() == type;
		}

		public Class<? extends T> getProducedType()
		{
			return type;
		}

		public String getLabel()
		{
			// The label is looked up in Messages by key on every call.
			return Messages.getString( key );
		}
	}

	/**
	 * Summarizers of one class are told apart by their names (Sum, Count ...).
	 */
	private static class SummarizerFactory implements ISummarizer.Factory<ISummarizer>
	{
		private final Supplier<ISummarizer> supplier;
		private final ISummarizer sample;

		SummarizerFactory( final Supplier<ISummarizer> supplier )
		{
			this.supplier = supplier;
			// The sample is built once at construction. getProducedType and getLabel read it, and
			// created compares against it.
			this.sample = supplier.get();
		}

		public ISummarizer create()
		{
			return supplier.get();
		}

		public boolean created( final Object object )
		{
			// A Sum and a Count of the same class share a class, so the name is compared too.
			return object != null && object.getClass() == sample.getClass() && ( (ISummarizer) object ).getName().equals( sample.getName() );
		}

		public Class<? extends ISummarizer> getProducedType()
		{
			return sample.getClass();
		}

		public String getLabel()
		{
			return sample.getName();
		}
	}

	public static final IQuantizer.Factory<IdentityQuantizer> cAllValues = new QuantizerFactory<IdentityQuantizer>( IdentityQuantizer.class, IdentityQuantizer::new, "Quantizer_AllValues" );
	public static final IQuantizer.Factory<BinQuantizer> cBins = new QuantizerFactory<BinQuantizer>( BinQuantizer.class, BinQuantizer::new, "Quantizer_Bins" );
	public static final IQuantizer.Factory<DateFieldQuantizer> cDateFields = new QuantizerFactory<DateFieldQuantizer>( DateFieldQuantizer.class, DateFieldQuantizer::new, "Quantizer_DateFields" );

	/**
	 * Order matters: get(kind) reads index kind.ordinal(), which holds only while the standard
	 * kinds are added first and in declaration order.
	 */
	private static final List<ISummarizer.Factory<?>> sSummarizers = new ArrayList<ISummarizer.Factory<?>>();

	static
	{
		// The loop variable is a fresh final on each pass, so every lambda captures its own kind.
		for( final StandardSummarizer.Kind kind : StandardSummarizer.Kind.values() )
			sSummarizers.add( new SummarizerFactory( () -> new StandardSummarizer( kind ) ) );
		sSummarizers.add( new SummarizerFactory( WeightedAverageSummarizer::new ) );
		for( final StatisticalSummarizer.Kind kind : StatisticalSummarizer.Kind.values() )
			sSummarizers.add( new SummarizerFactory( () -> new StatisticalSummarizer( kind ) ) );
	}

	private AggregatorFactories()
	{
	}

	/**
	 * @return all values for every type; bins for numbers; the date parts, first, for dates
	 */
	public static List<IQuantizer.Factory<?>> getQuantizers( final DataType type )
	{
		// Numbers are checked first, so a type that is both numeric and a date gets the number
		// list.
		if( type.isNumeric() )
			return Arrays.<IQuantizer.Factory<?>>asList( cAllValues, cBins );
		if( type.isDate() )
			return Arrays.<IQuantizer.Factory<?>>asList( cDateFields, cAllValues );
		return Arrays.<IQuantizer.Factory<?>>asList( cAllValues );
	}

	/**
	 * Every summarizer for numbers; count, minimum, maximum and the shared value for the rest and
	 * for the row field.
	 */
	public static List<ISummarizer.Factory<?>> getSummarizers( final DataType type, final boolean rowField )
	{
		if( type.isNumeric() && !rowField )
			return new ArrayList<ISummarizer.Factory<?>>( sSummarizers );
		// Arrays.asList gives a fixed-size list that callers cannot add to or remove from.
		return Arrays.<ISummarizer.Factory<?>>asList( get( StandardSummarizer.Kind.Count ), get( StandardSummarizer.Kind.Minimum ), get( StandardSummarizer.Kind.Maximum ), get( StandardSummarizer.Kind.Value ) );
	}

	/**
	 * @return the sum for numbers, the count for the row field, the maximum for dates and the shared
	 *         value for text
	 */
	public static ISummarizer.Factory<?> getDefaultSummarizer( final DataType type, final boolean rowField )
	{
		// rowField is checked before the type, so a numeric row field gets Count rather than Sum.
		if( rowField )
			return get( StandardSummarizer.Kind.Count );
		return get( type.isNumeric() ? StandardSummarizer.Kind.Sum : type.isDate() ? StandardSummarizer.Kind.Maximum : StandardSummarizer.Kind.Value );
	}

	private static ISummarizer.Factory<?> get( final StandardSummarizer.Kind kind )
	{
		return sSummarizers.get( kind.ordinal() );
	}
}
