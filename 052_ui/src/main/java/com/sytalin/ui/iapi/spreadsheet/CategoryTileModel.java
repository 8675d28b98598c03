/*
 * Backs a category tile: it holds the category, its axis, and the category format that the
 * constructor looks up once from the axis's format source. wire attaches one listener to the
 * category and one to the format, and unwire detaches the same two, so the calls must be paired.
 * Category events whose sender is this tile's category become categoryStateChanged for registered
 * CategoryTileModel listeners. Any property change on the format becomes categoryFormatChanged.
 * The ghost flag is plain state and sends no notification.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A lightweight class backing a category display button
 */
public class CategoryTileModel extends AbstractNotifier {

	/**
	 * Relays every property change of the format, with no check on which property changed.
	 */
	private IPropertyObject.Mutable.Listener propertyListener = new IPropertyObject.Mutable.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			notifyCategoryFormatChanged();
		}
	};

	private final QCategory.Listener categoryListener = new QCategory.ListenerAdapter() {

		@Override
		public void categoryDidAddToTable(QCategory sender, QMatrix table) {
			// The listener may hear about other nodes, so only events from this tile's own
			// category are forwarded.
			if (sender == category) {
				notifyCategoryStateChanged();
			}
		}

		@Override
		public void categoryDidRemoveFromTable(QCategory sender, QMatrix table) {
			if (sender == category) {
				notifyCategoryStateChanged();
			}
		}

		@Override
		public void nodeMinimalNameDidChange(QNode sender, QMatrix matrix, String oldName, String newName) {
			if (sender == category) {
				notifyCategoryStateChanged();
			}
		}

		@Override
		public void nodeMinimalNameDidChange(QNode sender, String oldName, String newName) {
			if (sender == category) {
				notifyCategoryStateChanged();
			}
		}

		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
				XProperty<? super T, V> property, V oldValue, V newValue) {
			// Compares the changed object with the category, so property changes on other objects
			// are ignored.
			if (object == category) {
				notifyCategoryStateChanged();
			}
		}
	};

	protected QCategory category;
	protected QCategoryAxis axis;
	protected QCategoryFormat format;
	protected boolean isGhost;


	protected boolean isLinked;

	public CategoryTileModel(QCategory category, QCategoryAxis axis) {
		this(category, axis, false);
	}

	public CategoryTileModel(QCategory category, QCategoryAxis axis, boolean ghosted) {
		this.category = category;
		this.axis = axis;
		this.isGhost = ghosted;
		// Fetched once, so wire and unwire add and remove listeners on the same format object.
		this.format = axis.getFormatSource().getCategoryFormat(category);
	}

	protected void wire() {
		category.addListener(categoryListener);
		format.addListener(propertyListener);
	}

	protected void unwire() {
		category.removeListener(categoryListener);
		format.removeListener(propertyListener);
	}

	public boolean isGhost() {
		return isGhost;
	}

	public void setGhost(boolean isGhost) {
		this.isGhost = isGhost;
	}

	public boolean isLinked() {
		return category.isLinked();
	}

	public QCategory getCategory() {
		return category;
	}

	public QCategoryAxis getAxis() {
		return axis;
	}

	public QCategoryFormat getFormat() {
		return format;
	}

	protected void notifyCategoryStateChanged() {
		// Listeners are fetched by type from the notifier registry on each call and each one
		// receives this model.
		for (CategoryTileModel.Listener listener : getListenerArray(CategoryTileModel.Listener.class)) {
			listener.categoryStateChanged(this, category);
		}
	}

	protected void notifyCategoryFormatChanged() {
		for (CategoryTileModel.Listener listener : getListenerArray(CategoryTileModel.Listener.class)) {
			listener.categoryFormatChanged(this, format);
		}
	}

	/**
	 * Receivers of tile changes: state changes carry the category, and format changes carry the
	 * format fetched at construction.
	 */
	public interface Listener extends IListener {
		void categoryStateChanged(CategoryTileModel model, QCategory category);
		void categoryFormatChanged(CategoryTileModel model, QCategoryFormat format);
	}
}
