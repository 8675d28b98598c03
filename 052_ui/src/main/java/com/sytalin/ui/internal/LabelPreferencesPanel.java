/*
 * Builds a Swing preferences pane for one set of label preferences and keeps its controls,
 * sub-panels and a painted preview in step with that object. Each control is an inspector action
 * wired to a panel: its getValue and getIsEnabled read the preferences, and its setValue writes
 * them and then refreshes the panels. The fields for the pane, the location panel, the colour
 * panel and the preview stay null until getPane builds them, so every refresh path checks them
 * first. Subclasses pick the preferences object and the title, and commit or cancel passes through
 * to that object.
 */
package com.sytalin.ui.internal;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.preferences.AbstractPreferencesPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class LabelPreferencesPanel extends AbstractPreferencesPane
{
	/**
	 * Holds the single preferences object that every action, the preview and commit/cancel read
	 * and write.
	 */
	protected AbstractLabelPreferences preferences = null;
	protected String title = null;
	protected UpdatablePanel pane = null;
	protected UpdatablePanel locationPanel = null;
	protected UpdatablePanel preview = null;
	protected UpdatablePanel colorPanel = null;

	protected CheckBox defaultsBox = null;
	protected PaintComboBox colorsCombo = null;

	protected LabelPreferencesPanel(AbstractLabelPreferences preferences, String title)
	{
		this.preferences = preferences;
		this.title = title;
	}

	/**
	 * Does nothing until getPane has built the pane; after that it rolls the preferences back and
	 * redraws every control and the preview from the restored values.
	 */
	public void reset()
	{
		if (this.pane != null)
		{
			if (this.preferences != null)
			{
				this.preferences.rollBack();
			}

			this.updateNestedPanels();
		}
	}

	/**
	 * Each call builds a new pane and replaces the panel fields, so later refreshes reach only the
	 * controls built by the latest call.
	 */
	public JComponent getPane()
	{
		this.pane = new UpdatablePanel(new MigLayout());

		// Reads as selected when the background is off. Selecting it always turns the background
		// off, whatever value it is given, and it is disabled while the defaults box is checked.
		RadioButton triangleIconRadio = new RadioButton((AbstractInspectorAction)this.pane.wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("LabelPreferencesPane_Triangle_Label"))
		{
			public Boolean getValue()
			{
				return LabelPreferencesPanel.this.preferences.isUseBackground() ? false : true;
			}

			public void setValue(Boolean value)
			{
				LabelPreferencesPanel.this.preferences.setUseBackground(false);
				LabelPreferencesPanel.this.updateNestedPanels();
			}

			public boolean getIsEnabled()
			{
				return !LabelPreferencesPanel.this.preferences.isDefault();
			}
		}));

		RadioButton backgroundRadio = new RadioButton((AbstractInspectorAction)this.pane.wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("LabelPreferencesPane_Background_Label"))
		{

			public Boolean getValue()
			{
				return LabelPreferencesPanel.this.preferences.isUseBackground();
			}

			public void setValue(Boolean value)
			{
				LabelPreferencesPanel.this.preferences.setUseBackground(true);
				LabelPreferencesPanel.this.updateNestedPanels();
			}

			public boolean getIsEnabled()
			{
				return !LabelPreferencesPanel.this.preferences.isDefault();
			}
		}));

		this.pane.add(new LabelLine(this.title), "wrap, pushx, growx");

		this.defaultsBox = new CheckBox((AbstractInspectorAction)this.pane.wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("LabelPreferencesPane_Default_Box_Label"))
		{
			public Boolean getValue()
			{
				return LabelPreferencesPanel.this.preferences.isDefault();
			}

			public void setValue(Boolean value)
			{
				// Checking the box restores the default location and colour and turns the
				// background off; unchecking only clears the flag and keeps the values the user
				// had.
				if (value)
				{
					LabelPreferencesPanel.this.preferences.setLocation(LabelPreferencesPanel.this.preferences.getDefaultLocation());
					LabelPreferencesPanel.this.preferences.setIsDefault(true);
					LabelPreferencesPanel.this.preferences.setUseBackground(false);
					LabelPreferencesPanel.this.preferences.setColor(LabelPreferencesPanel.this.preferences.getDefaultColor());
				}
				else
				{
					LabelPreferencesPanel.this.preferences.setIsDefault(false);
				}

				LabelPreferencesPanel.this.updateNestedPanels();
			}
		}));

		this.defaultsBox.setName("defaultsBox");
		this.defaultsBox.setFocusable(false);
		this.pane.add(this.defaultsBox, "pushx, growx, wrap");

		// The radio buttons get their first state straight from the preferences, before the pane
		// update runs.
		triangleIconRadio.setSelected(!this.preferences.isUseBackground());
		backgroundRadio.setSelected(this.preferences.isUseBackground());

		this.pane.add(triangleIconRadio, "gaptop 10, left, split 2, span 2");
		this.pane.add(backgroundRadio, "wrap");

		this.pane.add(createLocationPanel(), "pushx, growx,  gaptop 20, wrap");
		this.pane.add(createColorPanel(), "pushx, growx,  gaptop 20, wrap");

		JLabel previewLabel = new JLabel(Messages.getString("LabelPreferencesPane_Preview_Label"));
		previewLabel.setName("previewLabel");
		this.pane.add(previewLabel, "wrap, gaptop 20");
		this.pane.add(createPreview(), "push, grow, wrap");

		// The final update brings values and enabled states into line with the preferences once
		// every control is in place.
		this.pane.update();

		return this.pane;
	}

	private JPanel createColorPanel()
	{
		this.colorPanel = new UpdatablePanel(new MigLayout());

		// Drives the colour combo box, which is disabled while defaults are in use.
		AbstractSimpleInspectorAction<SubxPaint> colorAction = (AbstractSimpleInspectorAction<SubxPaint>)this.colorPanel.wire(new AbstractSimpleInspectorAction<SubxPaint>()
		{
			public SubxPaint getValue()
			{
				return LabelPreferencesPanel.this.preferences.getColor();
			}

			public void setValue(SubxPaint value)
			{
				// A null choice falls back to the default colour; any other paint is turned into
				// its best matching colour and wrapped as a SubxColor.
				LabelPreferencesPanel.this.preferences.setColor(value == null ? LabelPreferencesPanel.this.preferences.getDefaultColor() : SubxColor.wrap(PaintUtilities.getBestMatchingColor(value)));
				LabelPreferencesPanel.this.updateNestedPanels();
			}

			public boolean getIsEnabled()
			{
				return !LabelPreferencesPanel.this.preferences.isDefault();
			}
		});

		this.colorsCombo = new PaintComboBox(colorAction, false, false);

		// With no stored colour the combo keeps its own initial value.
		if (this.preferences.getColor() != null)
		{
			this.colorsCombo.setValue(this.preferences.getColor());
		}

		this.colorPanel.add(new JLabel(Messages.getString("LabelPreferencesPane_Background_Color_Label")));
		this.colorPanel.add(this.colorsCombo, "w :100:, wrap");
		this.colorPanel.update();

		return this.colorPanel;
	}

	private JPanel createLocationPanel()
	{
		// Overrides update so that any location change, including one from LocationAction, also
		// repaints the preview.
		this.locationPanel = new UpdatablePanel(new MigLayout())
		{
			public void update()
			{
				super.update();
				// Repaint the preview whenever the location panel updates
				if (LabelPreferencesPanel.this.preview != null)
				{
					LabelPreferencesPanel.this.preview.repaint();
				}
			}
		};

		RadioButton topLeft = new RadioButton((AbstractInspectorAction)this.locationPanel.wire(new LocationAction(Messages.getString("LabelPreferencesPane_Top_Left"), AbstractLabelPreferences.Location.TOP_LEFT)));
		RadioButton bottomLeft = new RadioButton((AbstractInspectorAction)this.locationPanel.wire(new LocationAction(Messages.getString("LabelPreferencesPane_Bottom_Left"), AbstractLabelPreferences.Location.BOTTOM_LEFT)));
		RadioButton topRight = new RadioButton((AbstractInspectorAction)this.locationPanel.wire(new LocationAction(Messages.getString("LabelPreferencesPane_Top_Right"), AbstractLabelPreferences.Location.TOP_RIGHT)));
		RadioButton bottomRight = new RadioButton((AbstractInspectorAction)this.locationPanel.wire(new LocationAction(Messages.getString("LabelPreferencesPane_Bottom_Right"), AbstractLabelPreferences.Location.BOTTOM_RIGHT)));

		this.locationPanel.add(new JLabel(Messages.getString("LabelPreferencesPane_Location_Label")), "left, wrap");
		this.locationPanel.add(topRight);
		this.locationPanel.add(topLeft);
		this.locationPanel.add(bottomRight);
		this.locationPanel.add(bottomLeft);
		this.locationPanel.update();

		return this.locationPanel;
	}

	private JPanel createPreview()
	{
		// Paints a 3x3 grid of sample cells and then, when the label is not a background, a
		// coloured marker triangle in each cell at the chosen corner.
		this.preview = new UpdatablePanel()
		{
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D)g;

				// Each cell is 54x15 pixels and the grid starts at (50,10), so the three columns
				// begin at x = 50, 104 and 158.
				Rectangle rect = new Rectangle(54, 15);
				int defaultXLocation = 50;
				int defaultYLocation = 10;
				int xStart = defaultXLocation;
				int yStart = defaultYLocation;

				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.setFont(FontPreferences.getDefaultFont());

				// The font changes after each row: row 0 uses the default font, row 1 is italic
				// (set after i = 0) and row 2 is bold (set after i = 1).
				for (int i = 0; i < 3; i++)
				{
					for (int j = 0; j < 3; j++)
					{
						g2d.setColor(Color.LIGHT_GRAY);
						g2d.drawRect(xStart, yStart, rect.width, rect.height);
						// Cell interiors take the label colour only in background mode, otherwise
						// white; the fill is one pixel inside the grey border.
						g2d.setPaint(LabelPreferencesPanel.this.preferences.isUseBackground() ? LabelPreferencesPanel.this.preferences.getColor() : SubxColor.WHITE);
						g2d.fillRect(xStart + 1, yStart + 1, rect.width - 1, 14);
						g2d.setPaint(Color.black);
						g2d.drawString(Messages.getString("LabelPreferencesPane_Sample_Text"), xStart + 5, yStart + 12);
						xStart += rect.width;
					}

					// Change each the row font.
					g2d.setFont(new Font(FontPreferences.getDefaultFont().getName(), i == 1 ? Font.BOLD : Font.ITALIC, FontPreferences.getDefaultFont().getSize()));
					xStart = defaultXLocation;
					yStart += rect.height;
				}

				// A background label with defaults off has nothing more to draw. With defaults on,
				// the triangle is drawn, since the defaults box turns the background off.
				if (LabelPreferencesPanel.this.preferences.isUseBackground() && !LabelPreferencesPanel.this.preferences.isDefault())
				{
					return;
				}

				xStart = defaultXLocation;
				yStart = defaultYLocation;

				// The starting points place the triangle at the top right. For the first cell that
				// gives (99,11), (104,11), (104,16).
				int pt1X = xStart + rect.width - 5;
				int pt2X = xStart + rect.width;
				int pt1Y = yStart + 1;
				int pt2Y = pt1Y + 5;

				// The other three locations move the points to the left edge, the bottom edge or
				// both. At the bottom the second y point sits 6 pixels above the cell's lower
				// edge.
				if (LabelPreferencesPanel.this.preferences.getLocation() == AbstractLabelPreferences.Location.TOP_LEFT)
				{
					pt1X = xStart + 6;
					pt2X = xStart + 1;
					pt1Y = yStart + 1;
					pt2Y = pt1Y + 5;
				}
				else if (LabelPreferencesPanel.this.preferences.getLocation() == AbstractLabelPreferences.Location.BOTTOM_LEFT)
				{
					pt1X = xStart + 6;
					pt2X = xStart + 1;
					pt1Y = yStart + rect.height;
					pt2Y = pt1Y - 6;
				}
				else if (LabelPreferencesPanel.this.preferences.getLocation() == AbstractLabelPreferences.Location.BOTTOM_RIGHT)
				{
					pt1X = xStart + rect.width - 6;
					pt2X = xStart + rect.width;
					pt1Y = yStart + rect.height;
					pt2Y = pt1Y - 6;
				}

				g2d.setPaint(LabelPreferencesPanel.this.preferences.getColor());

				// Draw the marker triangle in every cell
				int tmpPt1X = pt1X;
				int tmpPt2X = pt2X;
				int tmpPt1Y = pt1Y;
				int tmpPt2Y = pt2Y;

				// The same triangle is shifted by one cell width per column and one cell height
				// per row, and x is reset at the start of each row.
				for (int i = 0; i < 3; i++)
				{
					for (int j = 0; j < 3; j++)
					{
						int[] xPoints = { tmpPt1X, tmpPt2X, tmpPt2X };
						int[] yPoints = { tmpPt1Y, tmpPt1Y, tmpPt2Y };
						g2d.fillPolygon(xPoints, yPoints, 3);
						tmpPt1X += rect.width;
						tmpPt2X += rect.width;

					}

					tmpPt1X = pt1X;
					tmpPt2X = pt2X;
					tmpPt1Y += rect.height;
					tmpPt2Y += rect.height;
				}
			}
		};

		return this.preview;
	}

	/**
	 * Passes through to the preferences' own commit; the rollBack in cancel and reset undoes
	 * changes that were not committed.
	 */
	public void commit()
	{
		if (this.preferences != null)
		{
			this.preferences.commit();
		}
	}

	public void cancel()
	{
		if (this.preferences != null)
		{
			this.preferences.rollBack();
		}
	}

	/**
	 * Refreshes each panel that has been built and repaints the preview, so that any action can
	 * call it before or after getPane.
	 */
	private void updateNestedPanels()
	{
		if (this.pane != null)
		{
			this.pane.update();
		}

		if (this.locationPanel != null)
		{
			this.locationPanel.update();
		}

		if (this.colorPanel != null)
		{
			this.colorPanel.update();
		}

		if (this.preview != null)
		{
			this.preview.repaint();
		}
	}

	/**
	 * Binds one radio button to one corner location: it reads as selected when that location is
	 * current, and setting it true stores that location.
	 */
	private class LocationAction extends AbstractSimpleInspectorAction<Boolean>
	{
		private AbstractLabelPreferences.Location target = null;

		public LocationAction(String label, AbstractLabelPreferences.Location target)
		{
			super(label);

			this.target = target;
		}

		public Boolean getValue()
		{
			if (LabelPreferencesPanel.this.preferences.getLocation() == this.target)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public void setValue(Boolean value)
		{
			if (value)
			{
				LabelPreferencesPanel.this.preferences.setLocation(this.target);
			}

			// Only the location panel is refreshed here; its update override repaints the preview.
			LabelPreferencesPanel.this.locationPanel.update();
		}

		public boolean getIsEnabled()
		{
			// A location can be chosen only in triangle mode with defaults off.
			return (!LabelPreferencesPanel.this.preferences.isUseBackground() && !LabelPreferencesPanel.this.preferences.isDefault()) ? true : false;
		}
	}
}
