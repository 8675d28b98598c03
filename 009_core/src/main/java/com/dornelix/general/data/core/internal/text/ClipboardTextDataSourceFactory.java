/*
 * Builds clipboard text data sources, taking its display name, description and progress text from
 * the Messages bundle; it reports itself as not selectable and recognises only sources of exactly
 * the ClipboardTextDataSource class.
 */
package com.dornelix.general.data.core.internal.text;

import com.dornelix.general.data.core.iapi.AbstractTwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.text.XClipboardText2DDataSource;
import com.dornelix.general.data.core.iapi.text.XClipboardText2DDataSourceFactory;

public class ClipboardTextDataSourceFactory
		extends AbstractTwoDimensionalDataSourceFactory<XClipboardText2DDataSource>
		implements XClipboardText2DDataSourceFactory {

	public String getDescription() {
		return Messages.getString( "ClipboardTextDataSourceFactory.Description" ); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return Messages.getString( "ClipboardTextDataSourceFactory.Name" ); //$NON-NLS-1$
	}

	@Override
	public String getProgressMessage() {
		return Messages.getString( "ClipboardTextDataSourceFactory.Progress" ); //$NON-NLS-1$
	}

	@Override
	public ClipboardTextDataSource create() {
		return new ClipboardTextDataSource();
	}

	@Override
	public boolean created( Object source ) {
		// The comparison is on the exact class, so a subclass instance returns false; a null
		// source throws NullPointerException from getClass().
		return source.getClass() == ClipboardTextDataSource.class;
	}

	public Class<? extends XClipboardText2DDataSource> getProducedType() {
		return ClipboardTextDataSource.class;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
}
