/*
 * Builds the HTML-export wizard step where the user previews, edits and sizes a page header and
 * footer. Two header/footer models are each shown in a preview view made of left, center and right
 * text panes, drawn scaled to fit the stored height. Each Edit button opens a dialog on one model
 * and then refreshes both previews. The height fields write point values into the export
 * properties through HeaderFooterHeightAction. willTransitionTo loads models and heights from the
 * properties before the step shows, and transition writes the models back when it is left.
 */
package com.sytalin.ui.internal.export.wizard;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.sytalin.core.iapi.file.ExportProperties.HTMLExportProperties;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.iapi.DocumentCloner;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.value.Length;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.ConstantConstraint;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class HTMLHeaderSetupPane extends ExportWizardPane {

	private HTMLHeaderFooterView headerPane;
	private HTMLHeaderFooterView footerPane;
	
	/**
	 * Created in init, replaced by the properties' models in willTransitionTo when those are
	 * non-null, and written back to the properties in transition.
	 */
	private XPrintHeaderFooter header;
	private XPrintHeaderFooter footer;
	
	/**
	 * Holds only the most recently opened dialog; each edit call replaces it.
	 */
	protected HTMLHeaderFooterEditorDialog editor;
	
	/**
	 * Read once at construction; heights are stored in points and converted to this unit only for
	 * display in the height fields.
	 */
	protected Length.Unit unitOfMeasure;
	
	/**
	 * unitOfMeasure is assigned before init so it is already set when the height actions created
	 * there convert stored heights for display.
	 */
	public HTMLHeaderSetupPane(WizardPane next, ExportWizlet parent) {
		super(parent);
		setLayout(new SubxLayout());
		
		// set up the next pane
		nextPane = next;
		
		// get the current unit of measure
		unitOfMeasure = Length.defaultUnitOfMeasure(SubxPreferences.instance().getUserPreferences());

		init();
	}
	
	/**
	 * Each component is added under a name that the SubxLayout constraints at the end refer to, so
	 * a renamed component must be renamed in its constraints too.
	 */
	private void init() {
		TextArea area = new TextArea();
		area.setBackground(getBackground());
		area.setText(Messages.getString("HTMLHeaderSetupPane0")); //$NON-NLS-1$
		area.setEditable(false);
		add(area, "area");
		
		header = new SubxHeaderFooter("Header"); //$NON-NLS-1$
		footer = new SubxHeaderFooter("Footer"); //$NON-NLS-1$
		
		headerPane = new HTMLHeaderFooterView(true);
		headerPane.setName("HeaderView"); //$NON-NLS-1$
		footerPane = new HTMLHeaderFooterView(false);
		footerPane.setName("FooterView"); //$NON-NLS-1$
		
		add(new JLabel(Messages.getString("HTMLHeaderSetupPane6")), "hlabel"); //$NON-NLS-1$ //$NON-NLS-2$
		// Vertical scrolling only; the 360x40 preferred size matches the preview view's minimum
		// size.
		SubxScrollPane pane = new SubxScrollPane(headerPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setPreferredSize(new Dimension(360, 40));
		add(pane, "header"); //$NON-NLS-1$
		
		pane = new SubxScrollPane(footerPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setPreferredSize(new Dimension(360, 40));
		add(new JLabel(Messages.getString("HTMLHeaderSetupPane9")), "flabel"); //$NON-NLS-1$ //$NON-NLS-2$
		add(pane, "footer"); //$NON-NLS-1$
		
		JButton button = new JButton(Messages.getString("HTMLHeaderSetupPane12")); //$NON-NLS-1$
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				edit(header);
			}
			
		});
		add(button, "headeredit"); //$NON-NLS-1$
		button = new JButton(Messages.getString("HTMLHeaderSetupPane12")); //$NON-NLS-1$
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				edit(footer);
			}
			
		});
		add(button, "footeredit"); //$NON-NLS-1$
		
		// add the header height selector
		HeaderFooterHeightAction heightAction = new HeaderFooterHeightAction(this, true);
		// Registered in the inherited updateActions collection so the pane can call its
		// updateAction and show the stored height.
		updateActions.add(heightAction);
		TextField<Length> field = new TextField<Length>(heightAction, false);
		field.setFormat(new Length.LengthFormat());
		field.setAlignmentX(4.0F);
		add(field, "hhfield"); //$NON-NLS-1$
		add(new JLabel(Messages.getString("HTMLHeaderSetupPane17")), "hhlabel"); //$NON-NLS-1$ //$NON-NLS-2$

		// add the footer height selector
		heightAction = new HeaderFooterHeightAction(this, false);
		updateActions.add(heightAction);
		field = new TextField<Length>(heightAction, false);
		field.setFormat(new Length.LengthFormat());
		field.setAlignmentX(4.0F);
		add(field, "fhfield"); //$NON-NLS-1$
		add(new JLabel("Footer Height: "), "fhlabel"); //$NON-NLS-1$ //$NON-NLS-2$
		
		add(Box.createVerticalStrut(10), "strut"); //$NON-NLS-1$
		
		// Constraints chain downward: notes, header label, header preview, then the edit button
		// and height field on one row, then the same for the footer, and finally the strut.
		// "_container" is the pane itself, and the previews are inset 5 pixels from each side.
		SubxLayout layout = (SubxLayout)getLayout();
		
		// notes
		layout.addConstraint("area", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.TOP)); //$NON-NLS-1$
		layout.addConstraint("area", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.LEFT)); //$NON-NLS-1$
		layout.addConstraint("area", AttributeType.RIGHT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.RIGHT)); //$NON-NLS-1$
		
		// header label
		layout.addConstraint("hlabel", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("area", AttributeType.BOTTOM, 5)); //$NON-NLS-1$
		layout.addConstraint("hlabel", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("area", AttributeType.LEFT)); //$NON-NLS-1$
		
		// header pane
		layout.addConstraint("header", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("hlabel", AttributeType.BOTTOM, 4)); //$NON-NLS-1$
		layout.addConstraint("header", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.LEFT, 5)); //$NON-NLS-1$
		layout.addConstraint("header", AttributeType.RIGHT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.RIGHT, -5)); //$NON-NLS-1$
		
		// header edit button
		layout.addConstraint("headeredit", AttributeType.RIGHT, //$NON-NLS-1$
				new AttributeConstraint("header", AttributeType.RIGHT)); //$NON-NLS-1$
		// The edit button and the height field both sit 4 pixels below the preview, so they share
		// one row, with the button on the right and the field on the left.
		layout.addConstraint("headeredit", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("header", AttributeType.BOTTOM, 4)); //$NON-NLS-1$

		// header height label and field
		layout.addConstraint("hhlabel", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("header", AttributeType.LEFT)); //$NON-NLS-1$
		layout.addConstraint("hhlabel", AttributeType.VERTICAL_CENTER, //$NON-NLS-1$
				new AttributeConstraint("hhfield", AttributeType.VERTICAL_CENTER)); //$NON-NLS-1$
		layout.addConstraint("hhfield", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("header", AttributeType.BOTTOM, 4)); //$NON-NLS-1$
		layout.addConstraint("hhfield", AttributeType.WIDTH, //$NON-NLS-1$
				new ConstantConstraint(72));
		layout.addConstraint("hhfield", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("hhlabel", AttributeType.RIGHT, 4)); //$NON-NLS-1$

		// footer label
		layout.addConstraint("flabel", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("headeredit", AttributeType.BOTTOM, 5)); //$NON-NLS-1$
		layout.addConstraint("flabel", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.LEFT)); //$NON-NLS-1$
		
		// footer pane
		layout.addConstraint("footer", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("flabel", AttributeType.BOTTOM, 4)); //$NON-NLS-1$
		layout.addConstraint("footer", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.LEFT, 5)); //$NON-NLS-1$
		layout.addConstraint("footer", AttributeType.RIGHT, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.RIGHT, -5)); //$NON-NLS-1$
		
		// footer edit button
		layout.addConstraint("footeredit", AttributeType.RIGHT, //$NON-NLS-1$
				new AttributeConstraint("footer", AttributeType.RIGHT)); //$NON-NLS-1$
		layout.addConstraint("footeredit", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("footer", AttributeType.BOTTOM, 4)); //$NON-NLS-1$

		// footer height label and field
		layout.addConstraint("fhlabel", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("footer", AttributeType.LEFT)); //$NON-NLS-1$
		layout.addConstraint("fhlabel", AttributeType.VERTICAL_CENTER, //$NON-NLS-1$
				new AttributeConstraint("fhfield", AttributeType.VERTICAL_CENTER)); //$NON-NLS-1$
		layout.addConstraint("fhfield", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("footer", AttributeType.BOTTOM, 4)); //$NON-NLS-1$
		layout.addConstraint("fhfield", AttributeType.LEFT, //$NON-NLS-1$
				new AttributeConstraint("fhlabel", AttributeType.RIGHT, 4)); //$NON-NLS-1$
		layout.addConstraint("fhfield", AttributeType.WIDTH, //$NON-NLS-1$
				new ConstantConstraint(72));

		// strut
		layout.addConstraint("strut", AttributeType.HORIZONTAL_CENTER, //$NON-NLS-1$
				new AttributeConstraint("_container", AttributeType.HORIZONTAL_CENTER)); //$NON-NLS-1$
		// The 10-pixel strut below the footer row keeps a bottom margin inside the pane.
		layout.addConstraint("strut", AttributeType.TOP, //$NON-NLS-1$
				new AttributeConstraint("footeredit", AttributeType.BOTTOM)); //$NON-NLS-1$
	}

	/**
	 * Only passes the parent to the superclass; it sets no layout and builds no components.
	 */
	public HTMLHeaderSetupPane(ExportWizlet parentWizard) {
		super(parentWizard);
	}
	
	/**
	 * Stores the current models in the properties on every transition, forward or back, before the
	 * superclass handles it.
	 */
	@Override
	public void transition(boolean next, XWizard.Transition transition) {
		((HTMLExportProperties)properties()).header = header;
		((HTMLExportProperties)properties()).footer = footer;
		super.transition(next, transition);
	}

	
	/**
	 * The dialog's owner is the nearest enclosing Dialog, or null if there is none. Nothing is
	 * read back from the dialog; once setVisible returns, both previews re-read the header and
	 * footer models with the heights stored in the properties, whichever model was edited.
	 */
	protected void edit(XPrintHeaderFooter hf) {
		editor = new HTMLHeaderFooterEditorDialog((Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, this), hf);
		SubxDialog.centerToOwner(editor);
		editor.setVisible(true);
		// refresh the header and footer views
		headerPane.setDocument(header, ((HTMLExportProperties)properties()).headerHeight);
		footerPane.setDocument(footer, ((HTMLExportProperties)properties()).footerHeight);
	}

	/**
	 * isHeader chooses which property height and which preview the action reads and writes.
	 */
	private class HeaderFooterHeightAction extends AbstractWidgetAction<Length> {

		boolean	isHeader;
		
		public HeaderFooterHeightAction(IUpdatable updatable, boolean isHeader) {
			super(updatable);
			this.isHeader = isHeader;
		}
		
		/**
		 * A null value, or a height of 0 inches or less or of more than 4 inches, changes nothing.
		 * For example, half an inch becomes 36 points, which is stored as the header or footer
		 * height and redrawn in the matching preview.
		 */
		@Override
		public void performAction(IWidget<Length> widget) {
			int h;
			Length size = widget.getValue();
			if (size != null) {
				// ignore heights of 0in or less, or of more than 4in
				if (size.getValue(Length.cInch) <= 0.0 || size.getValue(Length.cInch) > 4.0) {
					size = null;
				}
			}
			if (size != null) {
				// Rounded to the nearest whole point because the properties hold heights as ints.
				h = (int)Math.round(size.getValue(Length.cPoint));
				if (isHeader) {
					((HTMLExportProperties)properties()).headerHeight = h;
					headerPane.setDocument(header, h);
				} else {
					((HTMLExportProperties)properties()).footerHeight = h;
					footerPane.setDocument(footer, h);
				}
			}
		}
		
		/**
		 * Shows the stored point height in the user's unit by multiplying it by the unit's
		 * conversion factor from points.
		 */
		@Override
		protected void updateAction() {
			super.updateAction();
			Length	length;
			if (isHeader) {
				length = new Length(((HTMLExportProperties)properties()).headerHeight * 
						unitOfMeasure.conversionFactorFrom(Length.cPoint), unitOfMeasure);
			} else {
				length = new Length(((HTMLExportProperties)properties()).footerHeight *
						unitOfMeasure.conversionFactorFrom(Length.cPoint), unitOfMeasure);
			}
			setCurrentValue(length);
		}
		
	}

	/**
	 * A preview of one header or footer model with no layout manager: the three text panes are
	 * placed by layoutPanel in unscaled coordinates, and paint draws them scaled by scale.
	 */
	private class HTMLHeaderFooterView extends JComponent {
		private HeaderPane rightElement;
		private HeaderPane leftElement;
		private HeaderPane centerElement;
		private XPrintHeaderFooter document;
		private int documentHeight;
		/**
		 * 72 divided by the height in points: a height of 72 draws at 1, 36 at 2 and 144 at 0.5.
		 */
		private double scale = 1.0;
	
		public HTMLHeaderFooterView(boolean isHeader) {
			setBackground(java.awt.Color.WHITE);
			setMinimumSize(new Dimension(360, 40));
			setBorder(BorderFactory.createEmptyBorder());
			setOpaque(true);
			setLayout(null);
	
			// set up the text editors
			rightElement = new HeaderPane();
			leftElement = new HeaderPane();
			centerElement = new HeaderPane();
	
			leftElement.setBackground(java.awt.Color.WHITE);
			leftElement.setFocusable(false);
			leftElement.setOpaque(false);
			centerElement.setBackground(java.awt.Color.WHITE);
			centerElement.setFocusable(false);
			centerElement.setOpaque(false);
			rightElement.setBackground(java.awt.Color.WHITE);
			rightElement.setFocusable(false);
			rightElement.setOpaque(false);
		}

		/**
		 * Requires a non-null model whose three section documents are non-null, because their
		 * classes are read for cloning. The panes get the results of DocumentCloner.clone rather
		 * than the model's own documents, each gets the model's background paint, and the layout
		 * is then rebuilt.
		 */
		public void setDocument(XPrintHeaderFooter document, int height) {
			this.document = document;
			this.documentHeight = height;
			// A height of zero or less falls back to scale 1, which also avoids dividing by zero.
			if (documentHeight > 0) {
				scale = (72.0d / documentHeight);
			} else {
				scale = 1.0;
			}
	
			// set the background color
			final SubxPaint bg = document.getBackgroundColor();
			
			rightElement.setDocument(DocumentCloner.clone(document.getRightDocument(), document.getRightDocument().getClass()));
			rightElement.setBackgroundPaint(bg);
			leftElement.setDocument(DocumentCloner.clone(document.getLeftDocument(), document.getLeftDocument().getClass()));
			leftElement.setBackgroundPaint(bg);
			centerElement.setDocument(DocumentCloner.clone(document.getCenterDocument(), document.getCenterDocument().getClass()));
			centerElement.setBackgroundPaint(bg);
	
			layoutPanel();
		}

		/**
		 * Each text pane is given this height in unscaled coordinates; sMinHeight is the lower
		 * bound that getHeight returns.
		 */
		private final int sMaxHeight = 360;
		private final int sMinHeight = 40;

		/**
		 * Splits the width by the text lengths of the model's sections: no left and no right text
		 * gives the center pane the full width; left and right text with no center gives two
		 * halves; anything else gives three thirds. Widths are divided by scale so they fill the
		 * view once drawn scaled. For example, a 360-pixel view at scale 2 is 180 units wide;
		 * three sections get 60 units each at x 0, 60 and 120, which draw as 120 pixels each.
		 * document must already be set.
		 */
		private void layoutPanel() {
			// Clears the children first so panes from an earlier split do not stay in the view.
			removeAll();

			int left, center, right;
			int x = 0;

			Rectangle viewBounds = getBounds();
			left = document.getLeftDocument().getLength();
			right = document.getRightDocument().getLength();
			center = document.getCenterDocument().getLength();
			
			// if there is no left or right text, let the center element take the full width
			if (left == 0 && right == 0) {
				add(centerElement);
				int width = (int)(viewBounds.width / scale);
				centerElement.setBounds(x, 0, width, sMaxHeight);
			} else if (left > 0 && right > 0 && center == 0) {
				add(leftElement, "left");
				add(rightElement, "right");
				int width = (int)((viewBounds.width / scale) / 2);
				leftElement.setBounds(x, 0, width, sMaxHeight);
				x = width;
				rightElement.setBounds(x, 0, width, sMaxHeight);
			} else {
				add(centerElement, "center");
				add(leftElement, "left");
				add(rightElement, "right");
				int width = (int)((viewBounds.width / scale) / 3);
				leftElement.setBounds(x, 0, width, sMaxHeight);
				x = width;
				centerElement.setBounds(x, 0, width, sMaxHeight);
				x = 2 * width;
				rightElement.setBounds(x, 0, width, sMaxHeight);
			}

			repaint(0, 0, getWidth(), getHeight());
			
		}
		
		/**
		 * The background is filled and the children are drawn on a copy of the graphics, so the
		 * scale applied to that copy never reaches g; the border is painted on g, unscaled.
		 */
		public void paint(java.awt.Graphics g) {
			paintComponent(g);
			
			java.awt.Graphics2D g2 = (java.awt.Graphics2D)g.create();
			
			document.getBackgroundColor().fill(g2, getBounds());
			
			paintBorder(g);
			
			g2.scale(scale, scale);
			
			paintChildren(g2);
			g2.dispose();
		}
		
		/**
		 * Overrides the real height: the largest of 40 and each pane's preferred height divided by
		 * scale. For example, at scale 2 a preferred height of 100 gives 50. The repaint in
		 * layoutPanel and getPreferredSize both use this value.
		 */
		public int getHeight() {
			int height = sMinHeight;
			height = (int)Math.max(height, leftElement.getPreferredSize().height / scale);
			height = (int)Math.max(height, rightElement.getPreferredSize().height / scale);
			height = (int)Math.max(height, centerElement.getPreferredSize().height / scale);
			return (int)Math.max(height, centerElement.getPreferredSize().height / scale);
		}

		/**
		 * The preferred width is fixed at 360; only the height follows the content.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(360, getHeight());
		}

		/**
		 * Re-splits the panes on every layout pass, so a change in the view's width is reflected
		 * in the pane widths.
		 */
		public void doLayout() {
			
			layoutPanel();
		}

	}

	/**
	 * A text pane that is never opaque and paints its own SubxPaint background under the text.
	 */
	private static class HeaderPane extends JTextPane {
		private SubxPaint background;
		
		private HeaderPane() {
			// Goes through super because this class's setOpaque does nothing; the transparent base
			// color keeps the superclass from painting over the paint filled in paintComponent.
			super.setOpaque(false);
			super.setBackground(ColorUtilities.cTransparent);
		}

		/**
		 * Colors are wrapped into a SubxPaint, so setBackground and setBackgroundPaint set the
		 * same field.
		 */
		public void setBackground(java.awt.Color bg) {
			setBackgroundPaint(SubxColor.wrap(bg));
		}
		
		public void setBackgroundPaint(SubxPaint paint) {
			this.background = paint;
		}

		public void setOpaque(boolean opaque) {
			// ignore opacity, always set opaque to false
		}
		
		/**
		 * Fills the background first so the text is drawn on top of it; with a null background
		 * only the text is painted.
		 */
		protected void paintComponent(java.awt.Graphics g) {
			if (background != null) {
				background.fill((java.awt.Graphics2D)g, new Rectangle(0, 0, getWidth(), getHeight()));
			}
			super.paintComponent(g);

		}
	}

	/**
	 * Models in the properties take precedence when non-null; otherwise the ones built in init are
	 * kept. Both previews are then rebuilt with the stored heights and given the export's
	 * background color.
	 */
	@Override
	public void willTransitionTo(boolean next) {
		final HTMLExportProperties props = (HTMLExportProperties)properties();
		if (props.header != null) {
			header = props.header;
		}
		if (props.footer != null) {
			footer = props.footer;
		}
		headerPane.setDocument(header, props.headerHeight);
		footerPane.setDocument(footer, props.footerHeight);
		
		headerPane.setBackground(props.backgroundColor);
		footerPane.setBackground(props.backgroundColor);
	}

}
