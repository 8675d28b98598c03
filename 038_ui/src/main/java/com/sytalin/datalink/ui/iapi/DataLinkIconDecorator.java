package com.sytalin.datalink.ui.iapi;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Implementation of
 * {@link com.sytalin.ui.api.general.IIconDecorator} interface that marks
 * modeling matrices which carry a data link configuration.
 * 
 */
public class DataLinkIconDecorator implements IIconDecorator {

	/**
	 * Image name of the badge painted over linked matrices.
	 */
	public static final String cModelingMatrixLinkComposite = "MatrixLink.png";

	@Override
	public void paintIcon(QDecoratedIcon sourceIcon, Component component,
			Graphics graphics, int x, int y) {
		IHasDecoratedIcon iconSource = sourceIcon.getOwner();
		QModelingMatrixView view = AdaptableUtilities
				.getInterface(iconSource, QModelingMatrixView.class);

		// The badge is painted only for a modeling matrix view whose matrix has a data link
		// configuration property.
		if (iconSource != null)
			if (view != null) {

				if (DataLink.getProperty(view.getProjection().getMatrix(),
						DataLink.cDataLinkConfigurationProperty) != null)
					Images.instance().getIcon(cModelingMatrixLinkComposite)
							.paintIcon(component, graphics, x, y);

			}

	}

	@Override
	public void setup(QDecoratedIcon icon) {
		this.icon = icon;

		// Listens on the owner's matrix so the badge can be redrawn when the configuration
		// changes. Owners that are not modeling matrix views get no listener.
		QModelingMatrixView view = AdaptableUtilities
				.getInterface(icon.getOwner(), QModelingMatrixView.class);

		if (view != null)
			view.getProjection().getMatrix().addListener(listener);

	}

	/**
	 * Creates the listener that causes the owner's decoration to be updated
	 * when the matrix's data link configuration changes.
	 */
	protected IPropertyObject.Mutable.Listener createListener() {
		return new IPropertyObject.Mutable.Listener() {
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
					XProperty<? super T, V> property, V oldValue, V newValue) {
				// Only changes to the data link configuration property trigger a redraw. All other
				// properties are ignored.
				if (property == DataLink.cDataLinkConfigurationProperty) {
					if (object instanceof QInternalMatrix)
						updateDecoration((QInternalMatrix) object);
				}
			}

			private void updateDecoration(QInternalMatrix object) 
			{

				IHasDecoratedIcon target = icon.getOwner();

				// remove listener if the icon no longer has an owner
				if (target == null) {
					// The listener removes itself from the matrix once the icon has no owner, so
					// the matrix stops notifying a detached decorator.
					object.removeListener(this);
				}

				// otherwise update owner's icon
				else {
					target.iconDecorationChanged(DataLinkIconDecorator.this);
				}

			}
		};
	}

	/**
	 * The icon decorated by this decorator.
	 */
	private QDecoratedIcon icon;

	/**
	 * A listener of this instance.
	 */
	private IPropertyObject.Mutable.Listener listener = createListener();

	/**
	 * @see com.sytalin.ui.api.general.IIconDecorator#canDecorate(com.sytalin.ui.api.general.IHasDecoratedIcon)
	 */

	public boolean canDecorate(IHasDecoratedIcon source) {
		QModelingMatrixView view = AdaptableUtilities
				.getInterface(source, QModelingMatrixView.class);

		// only accept things that are modeling matrices

		if (view != null)
			return true;
		else 
			return false;
	}

	public DataLinkIconDecorator clone() {
		try {
			// Object.clone copies fields shallowly, so the copied listener would still notify the
			// original decorator's icon.
			DataLinkIconDecorator clone = (DataLinkIconDecorator) super.clone();

			// remap listener to work in the context of the new object
			clone.listener = clone.createListener();

			// the clone is not attached to any icon yet
			clone.icon = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			// Should never happen.
			throw new RuntimeException(e);
		}
	}

}
