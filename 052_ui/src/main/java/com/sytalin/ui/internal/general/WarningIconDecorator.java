/*
 * Draws a warning, error or critical badge over a node icon according to its owner's warning
 * level. When the owner is a modeling matrix view, it also asks the owner to redraw whenever the
 * matrix's formulas or cells change. setup binds the decorator to one decorated icon and adds both
 * listeners to the matrix. Each listener removes itself at its next event once the icon has no
 * owner. clone gives each copy its own listeners and no icon, so one decorator can be copied and
 * set up per icon.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.general.IHasWarningLevel;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Icon decorator which decorates node icons with
 * a warning icon
 */
public class WarningIconDecorator implements IIconDecorator {
	/**
	 * Badge images are loaded once when the class initializes and are shared by all instances.
	 */
	private static Icon sWarningIcon =	Images.instance().getIcon("WarningDecoration.png");
	private static Icon sErrorIcon 	 =	Images.instance().getIcon("ErrorDecoration.png");
	private static Icon sCriticalIcon=	Images.instance().getIcon("CriticalDecoration.png");

	private QDecoratedIcon icon;
	/**
	 * Built through overridable factory methods, which clone calls again so each copy's listeners
	 * refer to the copy.
	 */
	private QMatrix.LogicListener listener = this.createLogicListener();
	private QMatrix.CellListener cellListener = this.createCellListener();

	protected QMatrix.LogicListener createLogicListener() {
		return new QMatrix.LogicListenerAdapter() {
			@Override
			public void formulaDidAdd(QMatrix sender,QFormula formula) {
				this.updateIcon(sender);
			}

			@Override
			public void formulaDidChange(QMatrix sender,QFormula formula) {
				this.updateIcon(sender);
			}

			@Override
			public void formulaDidMove(QMatrix sender, int fromIndex, int toIndex) {
				this.updateIcon(sender);
			}

			@Override
			public void formulaDidRemove(QMatrix sender, QFormula formula) {
				this.updateIcon(sender);
			}

			// A null owner means the icon is detached, so the listener unhooks itself here instead
			// of needing explicit teardown.
			protected void updateIcon(QMatrix matrix) {
				IHasDecoratedIcon target = WarningIconDecorator.this.icon.getOwner();
				if (target == null) {
					matrix.removeListener(this);
				}
				else {
					target.iconDecorationChanged(WarningIconDecorator.this);
				}
			}
		};
	}

	protected QMatrix.CellListener createCellListener() {
		return new QMatrix.CellListenerAdapter() {
			// Inside a batch, per-cell events are ignored and one refresh happens at batch end, so
			// a batch of fifty cell edits triggers one iconDecorationChanged instead of fifty.
			boolean batched = false;

			@Override
			public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly) {
				this.batched = false;
				this.updateIcon(sender); 
			}

			@Override
			public void batchUpdateWillBegin(QMatrix sender) {
				this.batched = true;
			}


			@Override
			public void cellChanged(QMatrix sender, XCoordinate location) {
				if (!this.batched) this.updateIcon(sender);
			}

			@Override
			public void cellRangesChanged(QMatrix sender,Collection<? extends XRange> ranges) {
				if (!this.batched) this.updateIcon(sender);
			}

			@Override
			public void cellConstraintChanged(QMatrix sender, XRange range,	QInputCellConstraintList constraint) {
				if (!this.batched) this.updateIcon(sender);
			}

			protected void updateIcon(QMatrix matrix) {
				IHasDecoratedIcon target = WarningIconDecorator.this.icon.getOwner();
				if (target == null) {
					matrix.removeCellListener(this);
				}
				else {
					target.iconDecorationChanged(WarningIconDecorator.this);
				}
			}
		};
	}

	public void setup(QDecoratedIcon decoratedIcon) {
		this.icon = decoratedIcon;

		// Only projected views that are modeling matrices get listeners; other owners are
		// decorated solely from their warning level.
		QInternalProjectedView view = AdaptableUtilities.getInterface(decoratedIcon.getOwner(), QInternalProjectedView.class);
		if (view != null && view.isModelingMatrix()) {
			QInternalMatrix matrix = view.getMatrix();
			matrix.addListener(this.listener);
			matrix.addCellListener(this.cellListener);
		}
	}

	/**
	 * Accepts owners that are modeling matrix views even without a warning level; for those,
	 * paintIcon draws nothing.
	 */
	public boolean canDecorate(IHasDecoratedIcon source) {
		QModelingMatrixView view = AdaptableUtilities.getInterface(source, QModelingMatrixView.class);
		if (view != null) {
			return true;
		}

		if (AdaptableUtilities.getInterface(source, IHasWarningLevel.class) != null)  {
			return true;
		}
		return false;
	}

	public void paintIcon(QDecoratedIcon icon, Component render, Graphics graphics, int x, int y) {
		IHasWarningLevel hwl = AdaptableUtilities.getInterface(icon.getOwner(), IHasWarningLevel.class);
		if (hwl != null) {
			Icon baseIcon = icon.getOwner().getBaseIcon();

			IHasWarningLevel.WarningLevel level = hwl.getWarningLevel();
			Icon warningIcon = null;
			// Any level not listed leaves warningIcon null, so no badge is painted.
			switch (level) {
			case Warning:
				warningIcon = sWarningIcon;
				break;
			case Critical:
				warningIcon = sCriticalIcon;
				break;
			case Error:
				warningIcon = sErrorIcon;
				break;
			}

			if (warningIcon != null) {
				// Right-aligns the badge with the base icon: with x 10, base width 16 and badge
				// width 8, the badge is drawn at 18, so both right edges end at 26.
				x = (x + baseIcon.getIconWidth()) - warningIcon.getIconWidth();
				warningIcon.paintIcon(render, graphics, x, y);
			}
		}
	}

	/**
	 * The inner listeners capture the instance that created them, so shared ones would keep
	 * reporting for the original icon. Fresh listeners and a null icon mean the copy must go
	 * through setup. CloneNotSupportedException is rethrown unchecked.
	 */
	public WarningIconDecorator clone() {
		try {
			WarningIconDecorator clone = (WarningIconDecorator) super.clone();
			clone.listener = clone.createLogicListener();
			clone.cellListener = clone.createCellListener();
			clone.icon = null;
			return clone;
		}
		catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}
}
