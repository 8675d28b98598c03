/*
 * Declares an audit trail and implements it in AuditTrail. Once wired, the trail hears an undo
 * manager's begin, undo and redo events and the global TransactionManager's completions. begin
 * opens a CompoundAuditRecord for each transaction and makes it current on the thread's
 * AuditRecordBus, so events posted meanwhile fill it. end closes the record and, when it is kept
 * and non-empty, appends it through postEvent, which trims the trail to maxEntries and notifies
 * listeners. Setting changes are posted as undoable changes while appended records are not, and
 * the trail list is replaced rather than changed in place.
 */
package com.dornelix.general.core.iapi.audit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.transaction.XTransactionManager;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.UndoTransaction;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;

/**
 * The audit trail of a model. While auditing, each transaction committed, undone or redone
 * through the undo managers it is wired to adds a record holding the events posted meanwhile.
 */
public interface XAuditTrail extends INotifier, IXMLable
{
	public interface Listener extends IListener
	{
		default void auditEntryPosted( final XAuditTrail sender, final XAuditRecord entry )
		{
		}
	}

	public static class ListenerAdapter implements Listener
	{
	}

	/**
	 * How the trail was last cleared: completely, or all but the last number entries or days.
	 */
	public static class ClearHistoryState implements Cloneable
	{
		/**
		 * The defaults describe clearing everything, with 30 days as the partial alternative.
		 */
		public boolean completely = true;
		public int number = 30;
		public boolean daysUnit = true;

		@Override
		public ClearHistoryState clone()
		{
			try
			{
				// Object.clone copies the three fields, and since they are primitives this gives
				// an independent copy.
				return (ClearHistoryState) super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new IllegalStateException( e );
			}
		}
	}

	void wire( XUndoManager undoManager );

	void unwire( XUndoManager undoManager );

	boolean isAuditing();

	void startAuditing();

	void stopAuditing();

	/**
	 * @return the records, oldest first
	 */
	ArrayList<? extends XAuditRecord> getTrail();

	int getLength();

	int getMaxEntries();

	/**
	 * Older records beyond this number are dropped.
	 */
	void setMaxEntries( int maxEntries );

	void clearHistory();

	/**
	 * Keeps only the last number records, or those of the last number days.
	 */
	void clearHistory( int number, boolean daysUnit );

	ClearHistoryState getClearHistorySettings();

	void setClearHistorySettings( ClearHistoryState state );

	/**
	 * Adds a record, if auditing.
	 */
	void postEvent( XAuditRecord record );

	void postEvent( String description );

	IFactory<XAuditTrail> cFactory = new IFactory<XAuditTrail>()
	{
		public XAuditTrail create()
		{
			return new AuditTrail();
		}

		public boolean created( final Object object )
		{
			return object instanceof AuditTrail;
		}

		public Class<? extends XAuditTrail> getProducedType()
		{
			return AuditTrail.class;
		}

		public String getLabel()
		{
			return "Audit Trail";
		}
	};

	final class AuditTrail extends AbstractNotifier implements XAuditTrail
	{
		private static final XMLTag sAuditingTag = new XMLBooleanTag( "auditing" );
		private static final XMLTag sMaxEntriesTag = new XMLIntegerTag( "max-entries" );
		private static final XMLTag sClearCompletelyTag = new XMLBooleanTag( "clear-completely" );
		private static final XMLTag sClearNumberTag = new XMLIntegerTag( "clear-number" );
		private static final XMLTag sClearDaysTag = new XMLBooleanTag( "clear-days" );
		private static final XMLTag sEntriesTag = new XMLObjectCollectionTag( "entries", CompoundAuditRecord.class, "entry", false );
		private static final List<XMLTag> sTags = Collections.unmodifiableList( Arrays.asList( sAuditingTag, sMaxEntriesTag, sClearCompletelyTag, sClearNumberTag, sClearDaysTag, sEntriesTag ) );

		private ArrayList<XAuditRecord> trail = new ArrayList<XAuditRecord>();
		private boolean auditing;
		private int maxEntries = Integer.MAX_VALUE;
		private ClearHistoryState clearSettings = new ClearHistoryState();
		/**
		 * Keyed by transaction identity, so two transactions that compare equal still get separate
		 * records. It holds each transaction's record between begin and end.
		 */
		private final Map<ITransaction,XAuditRecord> open = Collections.synchronizedMap( new IdentityHashMap<ITransaction,XAuditRecord>() );

		private final XUndoManager.Listener undoListener = new XUndoManager.Listener()
		{
			public void undoManagerDidBeginTransaction( final XUndoManager sender, final ITransaction transaction )
			{
				begin( transaction, name( transaction ) );
			}

			public void undoManagerWillUndo( final XUndoManager sender, final ITransaction transaction )
			{
				begin( transaction, "Undo " + name( transaction ) );
			}

			public void undoManagerDidUndo( final XUndoManager sender, final ITransaction transaction )
			{
				// Undo and redo records are always kept, unlike ordinary transactions, which keep
				// theirs only when committed.
				end( transaction, true );
			}

			public void undoManagerWillRedo( final XUndoManager sender, final ITransaction transaction )
			{
				begin( transaction, "Redo " + name( transaction ) );
			}

			public void undoManagerDidRedo( final XUndoManager sender, final ITransaction transaction )
			{
				end( transaction, true );
			}
		};

		private final XTransactionManager.Listener transactionListener = new XTransactionManager.Listener()
		{
			public void transactionDidComplete( final XTransactionManager sender, final ITransaction transaction, final boolean committed )
			{
				// A rolled-back transaction's record is discarded even if events were posted into
				// it.
				end( transaction, committed );
			}
		};

		private static String name( final ITransaction transaction )
		{
			// A transaction that has no name, or is not an UndoTransaction, gives an empty text,
			// so an undo of one is described as "Undo ".
			final String name = transaction instanceof UndoTransaction ? ((UndoTransaction) transaction).getName() : null;
			return name == null ? "" : name;
		}

		private void begin( final ITransaction transaction, final String description )
		{
			// Transactions begun while not auditing get no entry in open, so their end finds
			// nothing and returns.
			if (!auditing)
				return;
			final XAuditRecord record = new CompoundAuditRecord( description );
			open.put( transaction, record );
			// beginRecording puts the record on the calling thread's stack, so only events posted
			// on that thread go into it.
			AuditRecordBus.instance().beginRecording( record );
		}

		private void end( final ITransaction transaction, final boolean keep )
		{
			// Removing the entry means a second end for the same transaction finds nothing and
			// records nothing twice.
			final XAuditRecord record = open.remove( transaction );
			if (record == null)
				return;
			AuditRecordBus.instance().endRecording( record );
			// Empty records are dropped, and postEvent also drops the record if auditing was
			// stopped after begin.
			if (keep && !record.getSubRecords().isEmpty())
				postEvent( record );
		}

		public void wire( final XUndoManager undoManager )
		{
			undoManager.addListener( undoListener );
			// The transaction listener is added to the shared TransactionManager rather than to
			// the undo manager; end ignores completions of transactions that have no open record.
			TransactionManager.instance().addListener( transactionListener );
		}

		public void unwire( final XUndoManager undoManager )
		{
			undoManager.removeListener( undoListener );
			TransactionManager.instance().removeListener( transactionListener );
		}

		public boolean isAuditing()
		{
			return auditing;
		}

		public void startAuditing()
		{
			// Auditing is switched through a posted ValueChange that carries the old and new flag,
			// with the lambda applying the value it is given.
			ValueChange.post( Boolean.valueOf( auditing ), Boolean.TRUE, value -> auditing = value.booleanValue() );
		}

		public void stopAuditing()
		{
			ValueChange.post( Boolean.valueOf( auditing ), Boolean.FALSE, value -> auditing = value.booleanValue() );
		}

		public ArrayList<? extends XAuditRecord> getTrail()
		{
			return trail;
		}

		public int getLength()
		{
			return trail.size();
		}

		public int getMaxEntries()
		{
			return maxEntries;
		}

		public void setMaxEntries( final int newMax )
		{
			final ArrayList<XAuditRecord> old = trail;
			final int oldMax = maxEntries;
			// Keeps the newest newMax records: with 50 records and newMax 30, the sublist runs
			// from 20 to 50, and a newMax of at least the size keeps all of them.
			final ArrayList<XAuditRecord> kept = new ArrayList<XAuditRecord>( old.subList( Math.max( 0, old.size() - newMax ), old.size() ) );
			// The first action applies the new limit and list, and the second restores the old
			// ones. old stays as it was, because new lists are built rather than old ones changed.
			Change.post( () -> {
				maxEntries = newMax;
				trail = kept;
			}, () -> {
				maxEntries = oldMax;
				trail = old;
			} );
		}

		public void clearHistory()
		{
			replaceTrail( new ArrayList<XAuditRecord>() );
		}

		public void clearHistory( final int number, final boolean daysUnit )
		{
			// Filled either by age or, with daysUnit false, by count. Number 10 on 25 records
			// keeps the last 10, and a number at least the length keeps them all.
			final ArrayList<XAuditRecord> kept = new ArrayList<XAuditRecord>();
			if (daysUnit)
			{
				// The cut-off is exact in milliseconds, not in calendar days: number 7 keeps
				// records no older than 7 × 24 hours from now.
				final long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis( number );
				for (XAuditRecord record : trail)
					if (record.getDate().getTime() >= since)
						kept.add( record );
			}
			else
				kept.addAll( trail.subList( Math.max( 0, trail.size() - number ), trail.size() ) );
			replaceTrail( kept );
		}

		private void replaceTrail( final ArrayList<XAuditRecord> kept )
		{
			final ArrayList<XAuditRecord> old = trail;
			// Clearing is undoable: undo puts back the list held before the clear.
			Change.post( () -> trail = kept, () -> trail = old );
		}

		public ClearHistoryState getClearHistorySettings()
		{
			return clearSettings;
		}

		public void setClearHistorySettings( final ClearHistoryState state )
		{
			ValueChange.post( clearSettings, state, value -> clearSettings = value );
		}

		/**
		 * Adding records is not a change: undoing work adds records too.
		 */
		public void postEvent( final XAuditRecord record )
		{
			// Null, and records posted while not auditing, are ignored.
			if (!auditing || record == null)
				return;
			synchronized (this)
			{
				// Copy-on-write under the lock: the new list replaces the field, so a list
				// returned earlier by getTrail, or held for undo, is not changed.
				final ArrayList<XAuditRecord> next = new ArrayList<XAuditRecord>( trail );
				next.add( record );
				// The oldest records go first: with maxEntries 3 and three records, adding a
				// fourth removes index 0.
				while (next.size() > maxEntries)
					next.remove( 0 );
				trail = next;
			}
			// Listeners are called after the lock is released.
			for (Listener listener : getListenerArray( Listener.class ))
				listener.auditEntryPosted( this, record );
		}

		public void postEvent( final String description )
		{
			postEvent( new CompoundAuditRecord( description ) );
		}

		public List<XMLTag> getXMLTags()
		{
			return sTags;
		}

		public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
		{
			if (tag == sAuditingTag)
				return Boolean.valueOf( auditing );
			if (tag == sMaxEntriesTag)
				return Integer.valueOf( maxEntries );
			if (tag == sClearCompletelyTag)
				return Boolean.valueOf( clearSettings.completely );
			if (tag == sClearNumberTag)
				return Integer.valueOf( clearSettings.number );
			if (tag == sClearDaysTag)
				return Boolean.valueOf( clearSettings.daysUnit );
			if (tag == sEntriesTag)
				return new ArrayList<XAuditRecord>( trail );
			throw new InvalidTagException( this, tag );
		}

		public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
		{
			if (tag == sAuditingTag)
				auditing = Boolean.TRUE.equals( value );
			else if (tag == sMaxEntriesTag)
				maxEntries = ((Number) value).intValue();
			else if (tag == sClearCompletelyTag)
				clearSettings.completely = Boolean.TRUE.equals( value );
			else if (tag == sClearNumberTag)
				clearSettings.number = ((Number) value).intValue();
			else if (tag == sClearDaysTag)
				clearSettings.daysUnit = Boolean.TRUE.equals( value );
			else if (tag == sEntriesTag)
			{
				final ArrayList<XAuditRecord> read = new ArrayList<XAuditRecord>();
				if (value != null)
					for (Object record : (Collection<?>) value)
						read.add( (XAuditRecord) record );
				// Entries read from XML replace the trail directly, without a change and without
				// trimming to maxEntries.
				trail = read;
			}
			else
				throw new InvalidTagException( this, tag );
		}

		@Override
		public String toString()
		{
			return "Audit Trail";
		}
	}
}
