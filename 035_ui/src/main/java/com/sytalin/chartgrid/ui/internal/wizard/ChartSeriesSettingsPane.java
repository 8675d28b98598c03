/*
 * Lets a wizard user pick, build and edit color palettes for the chart's series, and set the
 * series outline color and thickness. setWizardContext reads the chart definition from the wizard
 * state, builds the widgets once and loads default palettes. Selecting a palette triggers
 * RibbonListSelectionListener, which makes it the working palette tempRibbon, fills the swatch
 * list patchItems and paints the chart's series formats with its colors. The editor buttons change
 * patchItems and tempRibbon together, the save button writes the result into ribbons, and the
 * preview panel draws tempRibbon as a sample bar chart in the shared fill style.
 */
package com.sytalin.chartgrid.ui.internal.wizard;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.series.IHasSeriesOutlineProperties;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ColorComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;
import com.dornelix.general.ui.iapi.widgets.line.LineThicknessComboBox;
import com.dornelix.general.ui.iapi.widgets.line.LineThicknessEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class ChartSeriesSettingsPane extends WizardPane
{
	protected CheckBox gradient;
	protected ColorComboBox colorPanelBox;
	protected ColorComboBox outlineColorPanel;
	/**
	 * Current fill style used for new swatches and for the preview bars; it starts as SOLID and
	 * only the gradient check box switches it.
	 */
	protected PaletteRibbonItem.FillType fill;
	/**
	 * ribbonList shows the saved palettes from ribbons, and previewList shows the swatches of the
	 * palette being edited.
	 */
	protected JList ribbonList,previewList;
	protected JScrollPane scroll;
	//labels
	protected Label  palette;
	protected LineThicknessComboBox thickness;
	/**
	 * Working palette that the editor changes and the preview draws; it is null until a palette is
	 * selected or created, and clearPreviews sets it back to null.
	 */
	protected PaletteRibbon tempRibbon;
	protected QChartDefinition definition;
	protected QInternalChartGridView chartView;
	protected TextField<String> nameField;
	/**
	 * Saved palettes; ribbonList is given this vector through setListData, so the list model reads
	 * its entries from here.
	 */
	protected Vector<PaletteRibbon> ribbons;
	/**
	 * Swatches shown in previewList, kept in the same order as tempRibbon's color list so one
	 * index addresses both.
	 */
	protected Vector<PaletteRibbonItem> patchItems;

	/**
	 * panel is the grid holding the other panels, colorPanel holds the palette list, previewPanel
	 * holds the editor, and preview is the area the sample chart is drawn in.
	 */
	protected WidgetPanel panel,colorPanel,previewPanel,preview;
	protected WidgetPanel colorPanelButtons,previewPanelButtons;
	protected WidgetPanel outlinePanel,patchPreview;

	/**
	 * Guards the one-time widget construction in setWizardContext.
	 */
	protected boolean initialized = false;

	@Override
	public void setWizardContext(IWizardContext state)
	{
		super.setWizardContext(state);
		// The wizard state must be the chart grid view; view and definition are re-read on every
		// call so the page works on the current chart.
		chartView = (QInternalChartGridView) getState();
		definition=chartView.getChartGrid().getChartDefinition();
		if (!initialized){
            fill = PaletteRibbonItem.FillType.SOLID;
            ribbons = new Vector<PaletteRibbon>();
            patchItems = new Vector<PaletteRibbonItem>();
            previewList = new JList();
            previewList.setLayoutOrientation(JList.VERTICAL_WRAP);
            // A visible row count of -1 with wrapping lets the list fit as many cells as the
            // available space allows.
            previewList.setVisibleRowCount(-1);
            ribbonList = new JList();
            ribbonList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            ribbonList.setVisibleRowCount(-1);
            ribbonList.addListSelectionListener(new RibbonListSelectionListener());
            ribbonList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Order matters here: layoutPanel creates the sub-panels that the later layout methods
            // fill, and layoutOutlinePanel creates the controls that enableOptions uses. addRibbon
            // runs last because selecting its first palette fires the listener, which needs
            // nameField, patchPreview and previewList to exist already.
            layoutPanel();
            layoutPreviewPanel();
            layoutColorPanelButtons();
            layoutPreviewPanelButtons();
            layoutOutlinePanel();
            addRibbon();
        }
		// Runs on every visit, because the chart type may differ from the one seen last time.
		enableOptions();
		initialized=true;
	}

	private void enableOptions()
	{
		// Outline color and thickness are offered only for 2D chart types, and the gradient box
		// only when the chart type exposes the bar interface.
		boolean enable = definition.getChartType() instanceof I2dChartType;
		outlineColorPanel.setEnabled(enable);
		thickness.setEnabled(enable);

		IGenericBarType bar=definition.getChartType().getInterface(IGenericBarType.class);
		gradient.setEnabled(bar!=null);
	}

    private void addRibbon()
    {
    	// Display size of each palette cell; the save button uses the same 125 by 30.
    	int w=125,h=30;

    	//create default ribbons
        PaletteRibbon multiColored = new PaletteRibbon(new ArrayList<Color>(CollectionUtilities.createArrayList(new Color[]{
				new Color(0,128,0),new Color(0, 128, 128), new Color(0, 0, 128),
				new Color(0, 0, 255), new Color(51, 102, 255),
				new Color(0, 204, 255), new Color(51, 51, 153),
				new Color(102, 102, 153),new Color(128,0,128), new Color(153, 51, 102),
				new Color(0,128,0),new Color(0, 128, 128), new Color(0, 0, 128),
				new Color(0, 0, 255), new Color(51, 102, 255),
				new Color(0, 204, 255), new Color(51, 51, 153),
				new Color(102, 102, 153),new Color(128,0,128), new Color(153, 51, 102)
		})),true,w,h);
        multiColored.setPaletteName("milti-colored");
        ribbons.add(multiColored);


        PaletteRibbon grayScale = new PaletteRibbon(new ArrayList<Color>(CollectionUtilities.createArrayList(new Color[]{
        		new Color(0, 0, 0), new Color(128, 128, 128),
                 new Color(150, 150, 150), new Color(192, 192, 192)
         })),true,w,h);
        grayScale.setPaletteName("gray scale");
        ribbons.add(grayScale);

        PaletteRibbon greens = new PaletteRibbon(new ArrayList<Color>(CollectionUtilities.createArrayList(new Color[]{
				new Color(204, 255, 204), new Color(0, 255, 0),
				new Color(51, 153, 102), new Color(0, 128, 0), new Color(0, 51, 0),
				new Color(204, 255, 204),
		})),true,w,h);
        greens.setPaletteName("greens");
        ribbons.add(greens);

        PaletteRibbon blues = new PaletteRibbon(new ArrayList<Color>(CollectionUtilities.createArrayList(new Color[]{
				new Color(0, 0, 128),new Color(0, 0, 255), new Color(51, 102, 255),
				new Color(0, 204, 255), new Color(153, 204, 255)
		})),true,w,h);
        blues.setPaletteName("blues");
        ribbons.add(blues);

        //fill palette list
        ribbonList.setListData(ribbons);
        ribbonList.setCellRenderer(new RibbonListCellRenderer());
        colorPanel.add(ribbonList);
		// Selecting index 0 fires RibbonListSelectionListener, so on first build the first default
		// palette is loaded into the editor and applied to the chart's series.
		if (ribbonList != null && ribbonList.getSelectedIndex() == -1)
        {
        	//select the default palette
        	ribbonList.setSelectedIndex(0);
        }
    }


    private void layoutOutlinePanel()
	{
    	// The outline color is read from the first series format only and written to every series
    	// format. Writes happen only when the chart type exposes outline properties, and formats
    	// without the general series interface are skipped.
    	outlineColorPanel = new ColorComboBox(new AbstractSimpleInspectorAction<Color>()
		{
			public Color getValue()
			{
				// With no series formats, or with a first format that lacks the general interface,
				// the box shows no color.
				if ( definition.getChartType().getSeriesFormatCount()> 0 )
				{
					QGeneralSeriesFormat format = definition.getChartType().getSeriesFormat(0).getInterface(QGeneralSeriesFormat.class);
					if (format != null )
						return format.getOutlineColor();
				}
				return null;
			}

			public void setValue(Color value)
			{
				IHasSeriesOutlineProperties properties = definition.getChartType().getInterface(IHasSeriesOutlineProperties.class);
				if ( properties != null )
				{
					int seriesFormatCount = definition.getChartType().getSeriesFormatCount();
					for (int i = 0 ; i < seriesFormatCount ; ++i )
					{
						QGeneralSeriesFormat format = definition.getChartType().getSeriesFormat(i).getInterface(QGeneralSeriesFormat.class);
						if ( format != null )
							format.setOutlineColor(value);
					}
					// Repaint so that the preview, which draws outlines from this box's value,
					// shows the change.
					repaint();
				}
			}
		},true);

    	// Thickness uses the same pattern of reading the first format and writing all formats, but
    	// a format is changed only when it reports that it can take an outline thickness.
    	thickness = new LineThicknessComboBox( new AbstractSimpleInspectorAction<Integer>()
		{
			public Integer getValue()
			{
				if ( definition.getChartType().getSeriesFormatCount()> 0 )
				{
					QGeneralSeriesFormat format = definition.getChartType().getSeriesFormat(0).getInterface(QGeneralSeriesFormat.class);
					if (format != null )
						return format.getOutlineThickness();
				}
				return null;
			}

			public void setValue(Integer value)
			{
				IHasSeriesOutlineProperties properties = definition.getChartType().getInterface(IHasSeriesOutlineProperties.class);
				if ( properties != null )
				{
					int seriesFormatCount = definition.getChartType().getSeriesFormatCount();
					for ( int i = 0 ; i < seriesFormatCount ; ++i )
					{
						QGeneralSeriesFormat format = definition.getChartType().getSeriesFormat(i).getInterface(QGeneralSeriesFormat.class);
						if ( format != null && format.canSetOutlineThickness() )
							format.setOutlineThickness(value);
					}
					repaint();
				}
			}

			public Collection<? extends Integer> getOptions()
			{
				// The choices come from the shared thickness editor list, so this box offers the
				// same widths as the other thickness editors.
				return LineThicknessEditor.cLineThicknessProps;
			}
		});

    	// The header and separator share one row through split 2, and the color and thickness
    	// pairs share the next row through split 4.
    	outlinePanel.add(new Label(Messages.getString("ChartSeriesSettings_OutlineSeriesSettings")),"gaptop 10, split 2,span 2");
    	outlinePanel.add(new JSeparator(JSeparator.HORIZONTAL),"gaptop 10,cell 1 1,w 400!,wrap");
    	outlinePanel.add(new Label(Messages.getString("ChartSeriesSettings_OutlineColor")),"gaptop 10,gapright 15,split 4,span 4");
    	outlinePanel.add(outlineColorPanel,"gapright 20,w 80!");
    	outlinePanel.add(new Label("Outline Thickness"),"gapright 20");
    	outlinePanel.add(thickness,"w 80!");
    	outlinePanel.update();
	}

    private void layoutPreviewPanelButtons()
	{
    	nameField = new TextField<String>();
    	// Save builds a new palette from the current swatch colors, in order, and names it from
    	// nameField; with no swatches it does nothing.
    	Button<Void> saveButton = new Button<Void>(new AbstractSimpleInspectorAction<Void>()
        {
			@Override
			public Void getValue()
            {
	            return null;
            }


            @Override
            public void setValue(Void value)
            {
            	if (!patchItems.isEmpty())
                {
                	List <Color> colors = new ArrayList <Color>();
                	for ( int i = 0 ; i < patchItems.size() ; ++i )
                		colors.add(patchItems.get(i).getColor());
                	PaletteRibbon r = new PaletteRibbon(colors,true,125,30);
                	r.setPaletteName(nameField.getText());

                	// When a palette is selected, the new one replaces it at the same index.
                	// Clearing and then resetting the selection makes the listener fire again and
                	// reload the editor and series colors from the saved palette. Otherwise the
                	// palette is appended.
                	if ( ribbonList.getSelectedValue() != null )
                	{
                		ribbons.set(ribbonList.getSelectedIndex(),r);
                		ribbonList.clearSelection();
                		ribbonList.setSelectedValue(r,true);
                	}
                	else
                	{
                		ribbons.add(r);
                		// Appending to the vector does not notify the list, so setListData
                		// rebuilds the model to show the new entry.
                		ribbonList.setListData(ribbons);
                		ribbonList.setSelectedValue(r,true);
                	}
                }
            }
        });
        saveButton.setText(Messages.getString("ChartSeriesSettings_SaveButton")); //$NON-NLS-1$
        previewPanelButtons.add(new Label(Messages.getString("ChartSeriesSettings_PaletteName")),"split 3,span 3,gaptop 11"); //$NON-NLS-1$ //$NON-NLS-2$
        previewPanelButtons.add(nameField,"w 226!");
        previewPanelButtons.add(saveButton);
    }

    private void layoutColorPanelButtons()
	{
    	// New starts a palette with a single default-colored swatch. It clears the palette
    	// selection, resets the outline color, replaces the swatches and makes a fresh tempRibbon
    	// from that swatch.
    	Button<Void> newButton = new Button<Void>(new AbstractSimpleInspectorAction<Void>()
        {
			@Override
			public Void getValue()
            {
	            return null;
            }


            @Override
            public void setValue(Void value)
            {
            	// Clearing the selection fires the listener with nothing selected, which it
            	// ignores, so the editor state set below is not overwritten.
            	ribbonList.clearSelection();
            	PaletteRibbonItem r = new PaletteRibbonItem(new Color(126, 188, 209),fill);
            	outlineColorPanel.setValue(null);
            	patchItems.clear();
            	patchItems.add(r);
            	previewList.setListData(patchItems);
         	   previewList.setCellRenderer(new RibbonItemCellRenderer());
         	   patchPreview.add(previewList);
         	   colorPanelBox.setValue(Color.black);
         	   previewList.setSelectedValue(r,true);
         	   tempRibbon = new PaletteRibbon(r);
         	   // The name field takes whatever name the new working palette reports.
         	   nameField.setText(tempRibbon.getPaletteName());
         	   repaint();
            }
        });
        newButton.setText(Messages.getString("ChartSeriesSettings_NewButton")); //$NON-NLS-1$

        Button<Void> deleteButton = new Button<Void>(new AbstractSimpleInspectorAction<Void>()
        {
			@Override
			public Void getValue()
            {
	            return null;
            }


            @Override
            public void setValue(Void value)
            {
            	// Delete removes the selected palette and selects a neighbour, and that selection
            	// reloads the editor through the listener. Removing index 1 of 4 keeps index 1,
            	// which now holds the palette that moved up; removing index 3 of 4 selects the new
            	// last entry, index 2. Removing the only palette asks for index -1, which leaves
            	// nothing selected.
            	int selectedIndex = ribbonList.getSelectedIndex();
            	if (selectedIndex > -1) //something is selected
                {
                    // The list sees the removal because its model reads this same vector.
                    ribbons.remove(selectedIndex);
                    ribbonList.clearSelection();

                    if (selectedIndex == ribbons.size())
                    	ribbonList.setSelectedIndex(selectedIndex - 1);
                    else
                    	ribbonList.setSelectedIndex(selectedIndex);
                    colorPanel.repaint();
                    repaint();
                    // With no palettes left, the editor is reset, wiping through the preview
                    // panel's graphics.
                    if (ribbons.size() == 0)
                    	clearPreviews(preview.getGraphics());
                }
            }
        });
        deleteButton.setText(Messages.getString("ChartSeriesSettings_DeleteButton")); //$NON-NLS-1$

		colorPanelButtons.add(newButton,"split 2,span,gaptop 10");
		colorPanelButtons.add(deleteButton);
    }

    private void layoutPreviewPanel()
	{
    	 palette = new Label(Messages.getString("ChartSeriesSettings_SelectAPalette")); //$NON-NLS-1$
    	 //preview panel
		preview = new WidgetPanel()
			{
			// Draws tempRibbon as a one-category bar chart in which each color i is its own series
			// with value i+10. The bars therefore rise one step at a time from left to right (10,
			// 11, 12 for three colors), each painted in its color. With no working palette nothing
			// is painted.
			protected void paintComponent(Graphics g)
			{
				if (tempRibbon != null)
                {
                    Graphics2D g2 = (Graphics2D)g;
                    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
                    // Empty title and axis labels, with legend, tooltips and URLs turned off,
                    // leave only the bars.
                    JFreeChart chart = ChartFactory.createBarChart("", "", "", dataset, PlotOrientation.VERTICAL, false, false, false); //$NON-NLS-1$ //$NON-NLS-2$
                    chart.setAntiAlias(true);
                    CategoryPlot plot = (CategoryPlot)chart.getPlot();
                    BarRenderer renderer = (BarRenderer)plot.getRenderer();
                    PaletteRibbon ribbon = tempRibbon;
                    List <Color> colors = new ArrayList<Color>();
                    colors = ribbon.getColors();
                    for (int i = 0; i < colors.size(); ++i)
                    {
                    	dataset.setValue(i+10 , String.valueOf(i), Messages.getString("ChartSeriesSettings_PaletteSample")); //$NON-NLS-1$
                    	if (fill == PaletteRibbonItem.FillType.SOLID)
                    	{
                    		renderer.setSeriesPaint(i,colors.get(i));
                    	}
                    	else
                    	{
                    		// In gradient mode each bar's paint runs from a faded to a darkened
                    		// version of its color, both using the factor 0.6.
                    		Color color1, color2;
                    		color1 = ColorUtilities.fadeColor(colors.get(i),0.6f);
                    		color2 = ColorUtilities.darker(colors.get(i),0.6f);

            				GradientPaint gradientPaint = new GradientPaint(0,0,color1,0,0,color2,false);
            				renderer.setSeriesPaint(i,gradientPaint);
                    	}
                    }

                   // Outlines are drawn only when the outline color box holds a color, and the
                   // thickness box value sets the stroke width.
                   if (outlineColorPanel.getValue() != null)
                   {
                	   renderer.setDrawBarOutline(true);
                	   renderer.setBaseOutlinePaint(outlineColorPanel.getValue());
                	   renderer.setBaseOutlineStroke(new BasicStroke(thickness.getValue ()));
                   }
                   // The chart fills the whole preview panel.
                   Rectangle2D rect = new Rectangle();
                   rect.setRect(0, 0, getWidth(), getHeight());
                   chart.draw(g2, rect);
                }
			}
		};

		// initialize components
		colorPanelBox = new ColorComboBox( new AbstractSimpleInspectorAction<Color>()
		{
			// Reading returns the selected swatch's color. Writing changes both that swatch and
			// the same index in tempRibbon's colors, so the preview follows. With no swatch
			// selected, reading gives null and writing does nothing.
			public Color getValue()
			{
				PaletteRibbonItem p = (PaletteRibbonItem)previewList.getSelectedValue();
				if (p != null )
					return p.getColor();
				return null;
			}
			public void setValue(Color value)
			{
				PaletteRibbonItem p = (PaletteRibbonItem)previewList.getSelectedValue();
				if (p != null )
				{
					p.setColor(value);
					tempRibbon.getColors().set(previewList.getSelectedIndex(), value);
					repaint();
				}
			}
		},false);

		patchPreview = new WidgetPanel(new MigLayout());
		patchPreview.setBackground(Color.white);
		patchPreview.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		JScrollPane jscroll = new JScrollPane(patchPreview);
		// Swatches wrap in columns, so the strip scrolls only horizontally.
		jscroll.setVerticalScrollBarPolicy(ScrollPaneLayout.VERTICAL_SCROLLBAR_NEVER);
		jscroll.setAutoscrolls(true);
		/*
		 *  add button
		 */
		Button<Void> add = new Button<Void>(new AbstractSimpleInspectorAction<Void>()
				{
					// Add inserts a swatch of the chosen color just after the selected swatch, or
					// at the end when none is selected, and then selects it. For swatches A, B, C
					// with B selected, the new swatch goes to index 2 in patchItems, and since it
					// is then selected at index 2, it also goes to index 2 in tempRibbon. It does
					// nothing while there are no swatches.
					@Override
					public Void getValue()
		            {
			            return null;
		            }


		            @Override
		            public void setValue(Void value)
		            {
		            	if (!patchItems.isEmpty())
		                {
		                   PaletteRibbonItem r = new PaletteRibbonItem(colorPanelBox.getValue(),fill);
		                   if (previewList.getSelectedIndex() == -1)
		                	   patchItems.add(r);
		                   else
		                	   patchItems.add(previewList.getSelectedIndex()+1,r);
		                   previewList.setListData(patchItems);
		                   previewList.setSelectedValue(r,true);
		                   // If no working palette exists yet, one is built from the selected
		                   // saved palette before the color is added to it.
		                   if (tempRibbon == null && ribbonList.getSelectedIndex() >-1)
		                	   tempRibbon = new PaletteRibbon((PaletteRibbon)ribbonList.getSelectedValue());
		                   tempRibbon.addItem(previewList.getSelectedIndex()==-1? 0:previewList.getSelectedIndex(),r);
		                   repaint();
		               }
		            }
				});
        add.setText(Messages.getString("ChartSeriesSettings_AddButton")); //$NON-NLS-1$
        /*
		 *  remove button
		 */
		Button<Void> remove = new Button<Void>(new AbstractSimpleInspectorAction<Void>()
				{
					// Remove deletes the selected swatch from patchItems and the same index from
					// tempRibbon's colors. It then selects the swatch now at that index, or the
					// one before it when the last swatch was removed: removing index 2 of 3
					// selects index 1.
					@Override
					public Void getValue()
		            {
			            return null;
		            }


		            @Override
		            public void setValue(Void value)
		            {
		            	int selectedIndex = previewList.getSelectedIndex();
		            	if (selectedIndex != -1)
		                {
		                    patchItems.remove(selectedIndex);
		                    tempRibbon.getColors().remove(previewList.getSelectedIndex());
		                    previewList.setListData(patchItems);
		                    if (selectedIndex == patchItems.size())
		                    	previewList.setSelectedIndex(selectedIndex - 1);
		                    else
		                    	previewList.setSelectedIndex(selectedIndex);
		                }
		            	repaint();
		            }
				});
        remove.setText(Messages.getString("ChartSeriesSettings_RemoveButton")); //$NON-NLS-1$


        /**
         * gradient checkbox
         */
        gradient   = new CheckBox(new AbstractSimpleInspectorAction<Boolean>()
		{
			// The box always reads as unchecked. Checking it switches fill to gradient and
			// unchecking switches it back to solid; each swatch is updated and repainted, and the
			// preview is redrawn.
			public Boolean getValue()
			{
				return false;
			}

			public void setValue(Boolean gradientChecked)
			{
				if (gradientChecked)
					fill = PaletteRibbonItem.FillType.GRADIENT;
				else fill = PaletteRibbonItem.FillType.SOLID;
				for (PaletteRibbonItem r : patchItems)
				{
					 r.setFill(fill);
					 r.repaint();
				}
				repaint();
				// Only a switch to gradient is passed on to the chart type, and only when that
				// type supports automatic gradients.
				if (definition.getChartType () instanceof IHasAutoGradient)
				{
					if ( fill.equals(PaletteRibbonItem.FillType.GRADIENT))
						((IHasAutoGradient)definition.getChartType ()).setUseGradientPaint(true);
				}
			}
		});

        /**
         * add the components
         */
        previewPanel.add(new Label(Messages.getString("ChartSeriesSettings_PalettePreview")),"align center, wrap"); //$NON-NLS-1$
        // Fixed at 300 by 140; paintComponent fills this whole area with the sample chart.
        previewPanel.add(preview,"w 300!, h 140!, wrap");
        previewPanel.add(new Label(Messages.getString("ChartSeriesSettings_PaletteEditor")),"gaptop 5, split 2, span 2"); //$NON-NLS-1$ //$NON-NLS-2$
        previewPanel.add(new JSeparator(JSeparator.HORIZONTAL),"gaptop 5, w 300!, wrap"); //$NON-NLS-1$
        previewPanel.add(new Label(Messages.getString("ChartSeriesSettings_ChooseColor")),"split 4, span 4"); //$NON-NLS-1$ //$NON-NLS-2$
        previewPanel.add(colorPanelBox,"w 50!, h 20!, gapright 20"); //$NON-NLS-1$
        previewPanel.add(add,"gapright 20"); //$NON-NLS-1$
        previewPanel.add(remove,"wrap"); //$NON-NLS-1$
        previewPanel.add(new Label(Messages.getString("ChartSeriesSettings_GradientEffect")),"span 2, split");
        previewPanel.add(gradient,"wrap");
        previewPanel.add(jscroll,"gaptop 1, w 345!, h 55!"); //$NON-NLS-1$

	}

    private void layoutPanel()
	{
		/*
    	 *  main panel
    	 */
    	setLayout(new MigLayout("flowx, alignx"));
    	setFont(FontPreferences.getDefaultFont());
    	// The main pane holds a header row with a separator, followed by this grid panel.
    	panel = new WidgetPanel(new MigLayout("gap 1"));
    	add(new Label(Messages.getString("ChartSeriesSettings_ChartSeriesSettings")),"split 2, span 2");
    	add(new JSeparator(JSeparator.HORIZONTAL),"cell 1 1, w 420!, wrap");
    	/*
    	 * colorPanel panel
    	 */
    	colorPanel = new WidgetPanel(new MigLayout("wrap 1"));
    	// The palette list sits in a white lowered box, one palette per row, and its scroll pane
    	// scrolls only vertically.
    	colorPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        colorPanel.setBackground(Color.white);
        scroll = new JScrollPane(colorPanel);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneLayout.HORIZONTAL_SCROLLBAR_NEVER);

        /* preview panel */
        previewPanel = new WidgetPanel(new MigLayout());
        /* colorPanel buttons panel */
        colorPanelButtons = new WidgetPanel(new MigLayout());
        /* preview panel buttons panel */
        previewPanelButtons = new WidgetPanel(new MigLayout());
        /* outline panel */
        outlinePanel = new WidgetPanel(new MigLayout());

        /**
         * add the components to the main panel
         */
        panel.add(scroll,"cell 1 2, w 150!, h 300!");
        // The palette list and the editor share row 2, their button bars share row 3, and the
        // outline settings take row 4 across both columns.
        panel.add(previewPanel,"cell 1 2, w 365!, h 300!");
        panel.add(colorPanelButtons,"cell 1 3, w 150!, h 80!");
        panel.add(previewPanelButtons,"cell 1 3, w 365!, h 80!");
        panel.add(outlinePanel,"cell 1 4, w 520!, h 140!");

        add(panel);
	}


	/**
	 * No following pane is given.
	 */
	public WizardPane getNextPane()
	{
		return null;
	}


	/**
	 * ribbon cell renderer
	 *
	 */
	private class RibbonListCellRenderer extends PaletteRibbon implements ListCellRenderer
	{

		/**
		 * Each palette is itself a component, so the renderer returns the value object and marks
		 * the selected one with a blue and green double border. It does not paint this renderer
		 * instance.
		 */
		@Override
		public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
		    PaletteRibbon p = (PaletteRibbon)value;
		    if (isSelected)
		    {
		          p.setBorder(BorderFactory.createCompoundBorder(
			                        BorderFactory.createLineBorder(Color.blue),
			                        BorderFactory.createLineBorder(Color.green)));
		    }
		    else
		        p.setBorder(null);
		    return p;
		}

	}
	/**
	 * paletteRibbonItem cell renderer
	 *
	 */

	private class RibbonItemCellRenderer extends PaletteRibbonItem implements ListCellRenderer
	{
		/**
		 * Works like the palette renderer but fixes each swatch at 25 by 25. Rendering the
		 * selected swatch also pushes its color into the color box, so the box follows the
		 * selection.
		 */
		@Override
		public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			PaletteRibbonItem p =  (PaletteRibbonItem) value;
			p.setPreferredSize (new Dimension (25,25));
			if (isSelected)
			{
				p.setBorder (BorderFactory.createCompoundBorder (
				                        BorderFactory.createLineBorder (Color.blue),
				                        BorderFactory.createLineBorder (Color.green)));
				colorPanelBox.setValue(p.getColor());
			}
			else
				p.setBorder(null);
			return p;
		}
	}

	/**
	 * list selection listener
	 *
	 */
	protected class RibbonListSelectionListener implements ListSelectionListener
	{
		/**
		 * Loads the selected palette into the editor and applies it to the chart. Events with
		 * nothing selected, such as those from clearSelection, are ignored.
		 */
		public void valueChanged (ListSelectionEvent e)
		{
			PaletteRibbon r = (PaletteRibbon) ribbonList.getSelectedValue();
			if (r != null)
			{
				// The editor works on a new ribbon built from the selected one, and the name field
				// shows the selected palette's name.
				tempRibbon  = new PaletteRibbon(r);
				nameField.setText(r.getPaletteName());
				List <Color> colors = tempRibbon.getColors();
				patchItems.clear();
				for (int i = 0 ; i < colors.size(); ++i)
				{
					// Swatches take the current fill, so they match the gradient setting.
					PaletteRibbonItem item = new PaletteRibbonItem(colors.get(i),fill);
					patchItems.add(item);
				}
				   previewList.setListData(patchItems);
           	   previewList.setCellRenderer(new RibbonItemCellRenderer());
           	   patchPreview.add(previewList);
           	   // Selecting the first swatch makes the color box show its color through the swatch
           	   // renderer.
           	   previewList.setSelectedIndex(0);
           	   previewList.repaint();
           	   int seriesFormatCount = definition.getChartType().getSeriesFormatCount();
				// Series colors cycle through the palette: j steps 0, 1 and so on, and wraps to 0
				// after the last color, so three colors over five series formats give 0, 1, 2, 0,
				// 1. Formats without the general series interface are skipped and do not advance
				// j.
				int j=-1;
				for ( int i = 0 ; i < seriesFormatCount ; ++i )
				{
					QGeneralSeriesFormat format = definition.getChartType().getSeriesFormat(i).getInterface(QGeneralSeriesFormat.class);
					if ( format != null )
					{
						j = j < tempRibbon.getColors().size()-1 ? ++j : 0;
						format.setSeriesPaint(SubxColor.wrap(tempRibbon.getItemAt(j).getColor()));
					}
				}

				repaint();
			}

		}
	}
	/**
	 * Resets the editor after the last palette is deleted. It wipes the given graphics over this
	 * pane's size and empties the working palette, the swatches, the outline color, the swatch
	 * color and the name.
	 */
	private void clearPreviews(Graphics g)
	{
		g.clearRect(0,0,getWidth(),getHeight());
		tempRibbon = null;
		patchItems.clear();
 	   previewList.setListData(patchItems);
 	   patchPreview.add(previewList);
 	   outlineColorPanel.setValue(null);
 	   colorPanelBox.setValue(null);
 	   nameField.setText(null);
 	   tempRibbon = null;
	}

}
