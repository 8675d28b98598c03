package com.dornelix.general.core.iapi.audit;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps for each thread the audit records being filled. Events posted go into the innermost one;
 * a record that ends joins the one around it. Nothing is recorded where no record is current.
 */
public class AuditRecordBus
{
	private static final AuditRecordBus cInstance = new AuditRecordBus();

	public static AuditRecordBus instance()
	{
		return cInstance;
	}

	private final ThreadLocal<Deque<XAuditRecord>> records = ThreadLocal.withInitial( ArrayDeque::new );

	private AuditRecordBus()
	{
	}

	/**
	 * @return the innermost record of the thread, or null
	 */
	public XAuditRecord getCurrentRecord()
	{
		return records.get().peek();
	}

	/**
	 * @return true if events posted now are kept
	 */
	public boolean isRecording()
	{
		final XAuditRecord record = getCurrentRecord();
		return record != null && !record.isSilent();
	}

	/**
	 * Makes the record current, with no record around it.
	 */
	public void beginRecording( final XAuditRecord record )
	{
		records.get().push( record );
	}

	public void endRecording( final XAuditRecord record )
	{
		records.get().removeFirstOccurrence( record );
	}

	/**
	 * Makes the record current inside the current one.
	 */
	public void nest( final XAuditRecord record )
	{
		records.get().push( record );
	}

	/**
	 * Ends a nested record; unless it is silent or empty, it joins the record around it.
	 */
	public void unnest( final XAuditRecord record )
	{
		final Deque<XAuditRecord> stack = records.get();
		stack.removeFirstOccurrence( record );
		final XAuditRecord outer = stack.peek();
		if (outer != null && !record.isSilent() && !record.getSubRecords().isEmpty())
			outer.addSubRecord( record );
	}

	/**
	 * Makes a record of another thread current on this one too.
	 */
	public void propagate( final XAuditRecord record )
	{
		records.get().push( record );
	}

	public void unpropagate( final XAuditRecord record )
	{
		records.get().removeFirstOccurrence( record );
	}

	/**
	 * Adds an event to the current record.
	 */
	public void postAuditEvent( final String description )
	{
		final XAuditRecord record = getCurrentRecord();
		if (record != null && !record.isSilent())
			record.addSubRecord( new CompoundAuditRecord( description ) );
	}
}
