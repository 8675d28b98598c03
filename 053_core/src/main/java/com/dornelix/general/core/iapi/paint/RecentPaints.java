package com.dornelix.general.core.iapi.paint;

import com.dornelix.general.core.api.paint.SubxPaint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The paints chosen last in this session, newest first, each once.
 */
public class RecentPaints
{
	private static final int cMaxPaints = 8;

	private static final RecentPaints sInstance = new RecentPaints();

	private final LinkedList<SubxPaint> paints = new LinkedList<>();

	public static RecentPaints getInstance()
	{
		return sInstance;
	}

	/**
	 * @return A copy of the list, newest first
	 */
	public synchronized List<SubxPaint> getPaints()
	{
		return new ArrayList<>( paints );
	}

	/**
	 * Puts the paint first, dropping an equal one already listed and the oldest past the limit.
	 */
	public synchronized void addPaint( final SubxPaint inPaint )
	{
		if( inPaint == null ) return;
		paints.remove( inPaint );
		paints.addFirst( inPaint );
		while( paints.size() > cMaxPaints )
			paints.removeLast();
	}
}
