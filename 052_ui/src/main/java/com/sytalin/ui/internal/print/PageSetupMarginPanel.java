/*
 * Builds the margins tab of the page setup dialog, with a margin preview at the top right and,
 * down the left, a page size combo, width and height fields and two centering check boxes. Every
 * widget action and the preview read and write the dialog's working page format through
 * getWorkingSharedPageFormat, so that one object is the state they all share. Each action is added
 * to the actions list, and update() refreshes them all from the format. The constructor calls
 * update() last, after every action has been registered. Edits change the paper or a centering
 * flag and then repaint the preview.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.ui.iapi.print.PageSetupDialog;
import com.sytalin.ui.internal.inspector.TabPanel;
import com.dornelix.general.core.api.print.XPrintMarginSettings;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.print.PageSize;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.core.iapi.value.LengthFormatException;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.Attr;
import com.dornelix.general.ui.iapi.layout.AttrCons;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.print.PrintMarginPanel;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.HorizontalLine;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class PageSetupMarginPanel extends TabPanel implements IUpdatable {

	/**
	 * Owner of the working page format; every read and write in this panel goes through it.
	 */
	PageSetupDialog dialog;
	JPanel previewPanel;
	SubxLayout layout;
	/**
	 * Actions whose widgets must follow the working format; update() walks them in insertion
	 * order, so add any new action here or its widget will not refresh.
	 */
	ArrayList<IUpdatable> actions = new ArrayList<IUpdatable>();
	/**
	 * Unit the width and height fields display, read once from user preferences; the paper itself
	 * is always stored in points.
	 */
	Length.Unit unitOfMeasure;

	/**
	 * Kept as a field so SetPageSizeAction can reset the combo's options after the paper changes.
	 */
	private ComboBox<PageSize> pageSizeCombo;
	
	/**
	 * Also used as the BooleanAction name that selects horizontal centering; BooleanAction
	 * compares names with ==, so this very String object must be the one passed in.
	 */
	private static final String cHorizontallyCenterName =
			Messages.getString("PageSetupMarginPanel0"); //$NON-NLS-1$
	private static final String cVerticallyCenterName =
			Messages.getString("PageSetupMarginPanel1"); //$NON-NLS-1$

	public PageSetupMarginPanel(PageSetupDialog dialog) {
		super(dialog.borderWidth);
		this.dialog = dialog;
		setName("MarginPanel"); //$NON-NLS-1$
		layout = new SubxLayout();
		setLayout(layout);

		unitOfMeasure = Length.defaultUnitOfMeasure(
				SubxPreferences.instance().getUserPreferences());

		// A proxy rather than copied values, so the preview reads the current margins and paper
		// size each time it asks.
		previewPanel = new PrintMarginPanel(new MarginSettingsProxy());
		previewPanel.setBorder(new EmptyBorder(5,5,5,5));
		add(previewPanel, "preview"); //$NON-NLS-1$
		// Pins the preview to the top right corner of the tab, leaving the left side for the
		// controls.
		layout.addConstraint("preview", Attr.RIGHT, //$NON-NLS-1$
				new AttrCons("_container", Attr.RIGHT)); //$NON-NLS-1$
		layout.addConstraint("preview", Attr.TOP, //$NON-NLS-1$
			new AttrCons("_container", Attr.TOP)); //$NON-NLS-1$
		
		SetPageSizeAction pageSizeAction = new SetPageSizeAction(this);
		pageSizeCombo = new ComboBox<PageSize>(pageSizeAction);
		actions.add(pageSizeAction);

		PageDimensionAction pageWidthAction = new PageDimensionAction(this, true);
		PageDimensionAction pageHeightAction = new PageDimensionAction(this, false);
		actions.add(pageWidthAction);
		actions.add(pageHeightAction);
		
		TextField<Object> pageWidth = new TextField<Object>(pageWidthAction, false);
		TextField<Object> pageHeight = new TextField<Object>(pageHeightAction, false);
		pageWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		pageHeight.setHorizontalAlignment(SwingConstants.RIGHT);

		add(new JLabel(Messages.getString("PageSetupMarginPanel6")), "page-size-label"); //$NON-NLS-1$ //$NON-NLS-2$
		add(new HorizontalLine.BevelHorizontalLine(), "page-size-label-line"); //$NON-NLS-1$
		add(new JLabel(Messages.getString("PageSetupMarginPanel9")), "page-width-label"); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel(Messages.getString("PageSetupMarginPanel11")), "page-height-label"); //$NON-NLS-1$ //$NON-NLS-2$
		add(pageSizeCombo, "page-size"); //$NON-NLS-1$
		add(pageWidth, "page-width"); //$NON-NLS-1$
		add(pageHeight, "page-height"); //$NON-NLS-1$
		
		// The page size block stacks downward: label 10 px from the top and 6 from the left, combo
		// 4 below it and indented 4 with a fixed width of 120, and the rule running from the label
		// to 4 past the combo's right edge.
		layout.addConstraint("page-size-label", Attr.TOP, new AttrCons("_container", Attr.TOP, 10)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size-label", Attr.LEFT, new AttrCons("_container", Attr.LEFT, 6)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size-label-line", Attr.LEFT, new AttrCons("page-size-label", Attr.RIGHT, 4)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size-label-line", Attr.VERTICAL_CENTER, new AttrCons("page-size-label", Attr.VERTICAL_CENTER, 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size-label-line", Attr.RIGHT, new AttrCons("page-size", Attr.RIGHT, 4)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size", Attr.TOP, new AttrCons("page-size-label", Attr.BOTTOM, 4)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size", Attr.LEFT, new AttrCons("page-size-label", Attr.LEFT, 4)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-size", Attr.WIDTH, new ConstantConstraint(120)); //$NON-NLS-1$
		
		// Width and height fields are 60 wide, right-aligned to the combo and placed 5 px apart
		// below it; their labels line up with the combo's left edge and each field's vertical
		// center.
		layout.addConstraint("page-width", Attr.RIGHT, new AttrCons("page-size", Attr.RIGHT)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("page-width", Attr.TOP, new AttrCons("page-size", Attr.BOTTOM, 5)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-width", Attr.WIDTH, new ConstantConstraint(60)); //$NON-NLS-1$
		
		layout.addConstraint("page-height", Attr.RIGHT, new AttrCons("page-width", Attr.RIGHT)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("page-height", Attr.TOP, new AttrCons("page-width", Attr.BOTTOM, 5)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-height", Attr.WIDTH, new ConstantConstraint(60)); //$NON-NLS-1$
		
		layout.addConstraint("page-width-label", Attr.LEFT, new AttrCons("page-size", Attr.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-width-label", Attr.VERTICAL_CENTER, new AttrCons("page-width", Attr.VERTICAL_CENTER)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-height-label", Attr.LEFT, new AttrCons("page-width-label", Attr.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("page-height-label", Attr.VERTICAL_CENTER, new AttrCons("page-height", Attr.VERTICAL_CENTER)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		add(new JLabel(Messages.getString("PageSetupMarginPanel47")), "center-label"); //$NON-NLS-1$ //$NON-NLS-2$
		add(new HorizontalLine.BevelHorizontalLine(), "center-label-line"); //$NON-NLS-1$
		// The vertical box is created and laid out first, so it sits above the horizontal one.
		BooleanAction action = new BooleanAction(this, cVerticallyCenterName);
		CheckBox v = new CheckBox(action);
		actions.add(action);
		action = new BooleanAction(this, cHorizontallyCenterName);
		CheckBox h = new CheckBox(action);
		actions.add(action);
		add(v, "vertical"); //$NON-NLS-1$
		add(h, "horizontal"); //$NON-NLS-1$
		
		// The centering section starts 20 px below the height field, and its rule ends where the
		// page size rule ends, so both rules line up.
		layout.addConstraint("center-label", Attr.TOP, new AttrCons("page-height", Attr.BOTTOM, 20)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("center-label", Attr.LEFT, new AttrCons("page-size-label", Attr.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("center-label-line", Attr.LEFT, new AttrCons("center-label", Attr.RIGHT, 4)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("center-label-line", Attr.VERTICAL_CENTER, new AttrCons("center-label", Attr.VERTICAL_CENTER, 1)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("center-label-line", Attr.RIGHT, new AttrCons("page-size-label-line", Attr.RIGHT)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("vertical", Attr.TOP, new AttrCons("center-label", Attr.BOTTOM, 4)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("vertical", Attr.LEFT, new AttrCons("center-label", Attr.LEFT, 4)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("horizontal", Attr.TOP, new AttrCons("vertical", Attr.BOTTOM)); //$NON-NLS-1$ //$NON-NLS-2$
		layout.addConstraint("horizontal", Attr.LEFT, new AttrCons("vertical", Attr.LEFT)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Fills every widget from the working format; without it the fields would stay empty until
		// the first outside update.
		update();
	}

	/**
	 * The dialog is asked on every call, so if it swaps its working format, the proxy and all
	 * actions follow without being rebuilt.
	 */
	protected QSharedPageFormat getWorkingSharedPageFormat() {
		return dialog.getWorkingSharedPageFormat();
	}

	/**
	 * Forwards each margin, paper size and centering getter or setter to the current working
	 * format, so preview edits land there directly.
	 */
	private class MarginSettingsProxy implements XPrintMarginSettings {

		public double getBottomMargin() {
			return getWorkingSharedPageFormat().getBottomMargin();
		}

		public double getLeftMargin() {
			return getWorkingSharedPageFormat().getLeftMargin();
		}

		public double getRightMargin() {
			return getWorkingSharedPageFormat().getRightMargin();
		}

		public double getTopMargin() {
			return getWorkingSharedPageFormat().getTopMargin();
		}

		public void setBottomMargin(double margin) {
			getWorkingSharedPageFormat().setBottomMargin(margin);
		}

		public void setLeftMargin(double margin) {
			getWorkingSharedPageFormat().setLeftMargin(margin);
		}

		public void setRightMargin(double margin) {
			getWorkingSharedPageFormat().setRightMargin(margin);
		}

		public void setTopMargin(double margin) {
			getWorkingSharedPageFormat().setTopMargin(margin);
		}

		public double getHeaderMargin() {
			return getWorkingSharedPageFormat().getHeaderMargin();
		}

		public void setHeaderMargin(double margin) {
			getWorkingSharedPageFormat().setHeaderMargin(margin);
		}

		public double getFooterMargin() {
			return getWorkingSharedPageFormat().getFooterMargin();
		}

		public void setFooterMargin(double margin) {
			getWorkingSharedPageFormat().setFooterMargin(margin);
		}

		public double getWidth() {
			return getWorkingSharedPageFormat().getPaper().getWidth();
		}

		public double getHeight() {
			return getWorkingSharedPageFormat().getPaper().getHeight();
		}

		public boolean isCenterHorizontally() {
			return getWorkingSharedPageFormat().isCenterHorizontally();
		}

		public boolean isCenterVertically() {
			return getWorkingSharedPageFormat().isCenterVertically();
		}
	}

	/**
	 * One class serves both check boxes; the name given at construction decides which centering
	 * flag it edits.
	 */
	private class BooleanAction extends AbstractWidgetAction<Boolean> {
		BooleanAction(IUpdatable updatable, String name) {
			super(updatable);
			setName(name);
		}

		public void performAction(IWidget<Boolean> widget) {
			boolean value = widget.getValue();
			// Only the horizontal constant picks horizontal centering; any other name, including
			// an equal but distinct String, edits vertical centering.
			if (getName() == cHorizontallyCenterName) {
				getWorkingSharedPageFormat().setCenterHorizontally(value);
			} else {
				getWorkingSharedPageFormat().setCenterVertically(value);
			}
			if (previewPanel != null) {
				previewPanel.repaint();
			}
			// Re-reads the stored flag so the check box shows what the format now holds.
			updateAction();
		}

		@Override
		protected void updateAction() {
			if (getName() == cHorizontallyCenterName) {
				setCurrentValue(getWorkingSharedPageFormat().isCenterHorizontally());
			} else {
				setCurrentValue(getWorkingSharedPageFormat().isCenterVertically());
			}
		}
	}

	/**
	 * Offers the standard page sizes and replaces the paper when a concrete size is picked.
	 */
	private class SetPageSizeAction extends AbstractWidgetAction<PageSize> {
		SetPageSizeAction(IUpdatable updatable) {
			super(updatable);
			setCurrentOptions(PageSize.cStandardPageSizes);
		}

		public void performAction(IWidget<PageSize> widget) {
			PageSize size = widget.getValue();
			// Choosing the custom entry leaves the paper unchanged; a custom size is entered
			// through the width and height fields instead.
			if (size != PageSize.cCustom) {
		        Paper paper = new Paper();
		        paper.setSize(size.getWidth().getValue(Length.cPoint), size.getHeight().getValue(Length.cPoint));
		        // The imageable area covers the whole sheet; margins are kept as separate values
		        // on the format.
		        paper.setImageableArea(0.0, 0.0, paper.getWidth(), paper.getHeight());
		        getWorkingSharedPageFormat().setPaper(paper);
				if (previewPanel != null) {
					previewPanel.repaint();
				}
				// Re-applies the option list to the combo after the paper has been replaced.
				pageSizeCombo.setOptions(getCurrentOptions());
			}
		}

		@Override
		protected void updateAction() {
	        Paper paper = getWorkingSharedPageFormat().getPaper();
			// Maps the paper back to a named size by its point dimensions, so typing a width that
			// matches a standard size selects that size in the combo.
			PageSize size = PageSize.findByPoints(paper.getWidth(), paper.getHeight());
			setCurrentValue(size);
		}
	}
	
	/**
	 * Edits one paper dimension; isWidth chooses width or height, and the value is shown in the
	 * user's unit.
	 */
	private class PageDimensionAction extends AbstractWidgetAction<Object> {
		boolean isWidth;
		
		PageDimensionAction(IUpdatable updatable, boolean isWidth) {
			super(updatable);
			this.isWidth = isWidth;
			setCurrentOptions(PageSize.cPageSizes);
		}

		public void performAction(IWidget<Object> widget) {
			Length size = null;
			try {
				// Text that fails to parse, or that gives zero or a negative length (for example
				// "0" or "abc"), leaves size null and the paper untouched.
				size = Length.parse(widget.getValue().toString());
				if (size.getValue(Length.cPoint) <= 0) { 
					size = null;
				}
			} catch (LengthFormatException e) {
			}
			if (size != null) {
				// Replaces one dimension, keeps the other, and resets the imageable area to the
				// new full sheet before storing the paper back.
				Paper paper = getWorkingSharedPageFormat().getPaper();
				if (isWidth) { 
					paper.setSize(size.getValue(Length.cPoint), paper.getHeight());
				} else {
					paper.setSize(paper.getWidth(), size.getValue(Length.cPoint));
				}
		        paper.setImageableArea(0.0, 0.0, paper.getWidth(), paper.getHeight());
		        getWorkingSharedPageFormat().setPaper(paper);
			}
			// Repaints whether or not the input was accepted.
			if (previewPanel != null) {
				previewPanel.repaint();
			}
		}

		@Override
		protected void updateAction() {
			Paper paper = getWorkingSharedPageFormat().getPaper();
			if (isWidth) { 
				// Converts points to the display unit; for example, a 612-point width with a
				// factor of 1/72 would show as 8.5 in that unit.
				setCurrentValue(new Length(paper.getWidth() *
						unitOfMeasure.conversionFactorFrom(Length.cPoint), unitOfMeasure));
			} else {
				setCurrentValue(new Length(paper.getHeight() *
						unitOfMeasure.conversionFactorFrom(Length.cPoint), unitOfMeasure));
			}
		}
	}
	
	/**
	 * Refreshes each registered action, which pushes the working format's values into its widget.
	 */
	@Override
	public void update() {
		Iterator<IUpdatable> iterator = actions.iterator();
		while (iterator.hasNext()) {
			iterator.next().update();
		}
	}
}
