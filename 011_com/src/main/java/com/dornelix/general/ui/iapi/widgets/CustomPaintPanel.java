/*
 * Lets the user pick a paint. It offers a color chooser and, when gradients are allowed, a
 * gradient editor on a second tab. showCustomPaintDialog puts a panel in a SubxDialog whose
 * DialogState starts with the initial paint, and returns that state after setVisible returns.
 * update reads whichever editor is active into selectedPaint and into the dialog state. OK runs
 * update before setting the OK result, while cancel only sets Cancel. All three write through the
 * dialog, so it must be set on the panel first.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.colorchooser.ColorChooser;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.gradient.GradientEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class CustomPaintPanel extends DialogContentPane
{
	/**
	 * The paint last read by update. It starts as the non-null initial value and afterwards is a
	 * wrapped chooser color or the editor's gradient.
	 */
	private SubxPaint selectedPaint = null;
	
	private JTabbedPane tabbedPane;
	
	private ColorChooser colorChooser;
	private GradientEditorPanel gradientEditor;
	
	/**
	 * The returned state holds whatever performOKAction or performCancelAction wrote into it while
	 * the dialog was shown.
	 */
	public static DialogState showCustomPaintDialog(Component parent, SubxPaint initialValue, boolean allowGradient)
	{
		CustomPaintPanel panel = new CustomPaintPanel(initialValue, allowGradient);
		SubxDialog dialog = SubxDialog.createDialog(parent, Printf.format(Messages.getString("CustomPaintPanel_Customize"), allowGradient ? Messages.getString("CustomPaintPanel_Paint") : Messages.getString("CustomPaintPanel_Color")), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		panel.setDialog(dialog);
		dialog.setDialogState(new DialogState(initialValue));
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.centerToOwner();
		dialog.setResizable(false);
		panel.setDialog(dialog);
		dialog.setVisible(true);
		return dialog.getDialogState();
	}
	
	@SuppressWarnings("nls")
	public CustomPaintPanel(SubxPaint initialValue, boolean allowGradient)
	{
		if (initialValue == null)
			throw new IllegalArgumentException(Printf.format("Must initialize {0} with a non-null paint.", this.getClass().getSimpleName()));
		
		selectedPaint = initialValue;
		

		setLayout(new MigLayout("insets dialog, gapy 6"));
		

		// The chooser needs a color even when the paint is a gradient. A Color is used as is and a
		// Gradient gives its last stop. Any other paint leaves white.
		Color colorChooserValue = Color.WHITE;
    	if (selectedPaint instanceof Color)
    		colorChooserValue = (Color)selectedPaint;
    	else if (selectedPaint instanceof Gradient)
    	{
    		// Choose last color in the gradient.
    		Gradient gradient = (Gradient)selectedPaint;
    		colorChooserValue = gradient.getStopColor(gradient.getStopCount()-1);
    	}
		colorChooser = new ColorChooser(colorChooserValue);
		// Dismissing the chooser accepts the dialog, so its current color is stored with an OK
		// result.
		colorChooser.setDismissListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performOKAction();
			}
		});
		
		
		// Without gradients, tabbedPane and gradientEditor stay null, and update then reads only
		// the chooser.
		if (allowGradient)
		{
			tabbedPane = new JTabbedPane();
		
			Border tabContentBorder = new EmptyBorder(10, 10, 10, 10);
		
			// Page 1: Colors.
			colorChooser.setBorder(tabContentBorder);
			tabbedPane.addTab(Messages.getString("CustomPaintPanel_Color"), colorChooser); //$NON-NLS-1$
		
			// Page 2: Gradient.
			gradientEditor = new GradientEditorPanel(initialValue);
			gradientEditor.setBorder(tabContentBorder);
			tabbedPane.addTab(Messages.getString("CustomPaintPanel_Gradient"), gradientEditor); //$NON-NLS-1$
		
			add(tabbedPane, "grow, wrap"); //$NON-NLS-1$
		
			// Choose the appropriate tab based on the value.
			if (selectedPaint instanceof Color)
				tabbedPane.setSelectedComponent(colorChooser);
			else if (selectedPaint instanceof Gradient)
				tabbedPane.setSelectedComponent(gradientEditor);
		}
		else
		{
			add(colorChooser, "grow, wrap"); //$NON-NLS-1$
		}
		
		MigButtonPanel buttonPanel = this.createButtonPanel();
		add(buttonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
	}

	@Override
	public void update()
	{
		super.update();
		
		// The visible tab decides the result, so switching tabs switches between a color and a
		// gradient.
		Component activeComponent = tabbedPane == null ? colorChooser : tabbedPane.getSelectedComponent();
		if (activeComponent == colorChooser)
		{
			// Selected paint is color chosen from color wheel.
			selectedPaint = SubxColor.wrap(colorChooser.getValue());
		}
		else if (activeComponent == gradientEditor)
		{
			// Selected paint is the gradient built in the gradient editor.
			selectedPaint = gradientEditor.getValue();
		}
		
		dialog.getDialogState().value = selectedPaint;
	}

	@Override
	public void performOKAction()
	{
		// update runs first so that the value stored with the OK result matches the active editor.
		this.update();
		dialog.getDialogState().result = ReturnState.State.OK;
		super.performOKAction();
	}
	
	@Override
	public void performCancelAction()
	{
        // Only the result changes here. The value keeps whatever the state last held, which is the
        // initial paint unless update ran.
        dialog.getDialogState().result = ReturnState.State.Cancel;
		super.performCancelAction();
	}
}
