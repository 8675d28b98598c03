/*
 * Internal format-source contract with XML support, plus a shared factory. The factory builds
 * FormatSource instances either through GenericFactory or directly from a given default node
 * format.
 */
package com.sytalin.core.iapi.view;

import com.dornelix.general.core.api.property.XProperty;
import com.sytalin.core.iapi.view.spreadsheet.QHasAxisNodeProperties;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.core.internal.view.spreadsheet.FormatSource;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.List;

public interface QInternalFormatSource extends QFormatSource, IXMLable {

	/**
	 * One shared factory instance; the private constructor keeps others from being made.
	 */
	public static final Factory cFactory = new Factory();
	
	public static class Factory extends GenericFactory<QInternalFormatSource> {
		private Factory() { super(FormatSource.class); }
		/**
		 * Delegates to GenericFactory, which is configured with FormatSource.class.
		 */
		public QInternalFormatSource create() { return super.create(); }
		public QInternalFormatSource create(QNodeFormat defaultNodeFormat) {
			// Bypasses the generic path and constructs a FormatSource from the given default node
			// format.
			return (QInternalFormatSource) new FormatSource(defaultNodeFormat);
		}
	}

	public List<String> getDescriptors(QCategory cat);
	
	/**
	 * ModelDocumentView.activate passes the view's IFormatable interface here.
	 */
	public void setPermissionContext(IFormatable context);
	
	public QInternalFormatSource clone();
	public void synchronizeWith(QFormatSource other);

	public QNodeFormatMutable getNodeFormat(QNode node, QItemContext context);
	public QNodeFormatMutable getNodeFormat(QNode node, QItemContext itemContext, double diameter);

	/**
	 * Axis-node flags (manual width and height) are kept in the node format lists beside the
	 * format properties.
	 */
	public <V> V getInternalNodeFormatProperty(QNode node, QItemContext context, XProperty<QHasAxisNodeProperties, V> property);
	/**
	 * Stores the flags of the given property for the node and item context.
	 */
	public <V> void setInternalNodeFormatProperty(QNode node, QItemContext context, XProperty<QHasAxisNodeProperties, V> property, V value);
}
