/*
 * An editor panel for a boolean input-cell constraint. Its fields hold the display type, custom
 * true/false texts, the hover option and the default value, and each field is bound to a widget
 * through a ValueAction getter/setter pair. setValue copies an existing boolean constraint into
 * those fields and calls update so the widgets refresh. getValue builds a new BooleanConstraint
 * from the fields and wraps it in a one-element constraint list. An updatable shows the custom
 * text rows only for CUSTOM and the hover checkbox only for CHECKBOX.
 */
package com.sytalin.ui.internal.constraint;

import com.sytalin.engine.api.constraint.QBooleanConstraint;
import com.sytalin.engine.api.constraint.QBooleanConstraint.DisplayType;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.internal.constraint.BooleanConstraint;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class BooleanConstraintPanel extends PanelWidget<QInputCellConstraintList> {

	// values to persist
	private DisplayType display = DisplayType.CHECKBOX;
	/**
	 * The true/false texts are only written out when the display type is CUSTOM. A null or empty
	 * text falls back to BooleanConstraint's TRUE/FALSE text in getValue.
	 */
	private String trueValue;
	private String falseValue;
	/**
	 * This flag is stored as the inverse of the constraint's always-show-box flag, so true here
	 * means the box appears only on hover.
	 */
	private boolean isShowBoxOnHover = false;
	private boolean defaultValue = false;
		
	/**
	 * Create the panel.
	 */
	public BooleanConstraintPanel(String message, AbstractInspectorAction<QInputCellConstraintList> action) {
		setName("BooleanConstraintPanel");
		// hideMode 3 stops hidden components from taking space, so hiding the custom rows
		// collapses the layout instead of leaving gaps.
		setLayout(new MigLayout(new LC().insets("0").hideMode(3)));
		initComponents(message);
		setAction(action);
	}
	
	private void initComponents(String message) {
		JTextArea messageArea = UIUtilities.createNonInteractiveTextArea(message);
		messageArea.setBackground(getBackground());
		messageArea.setSize(new Dimension(250, 400));
		add(messageArea, "spanx 2, grow, wrap 10");
		
		add(new JLabel(Messages.getString("BooleanConstraintPanel.DisplayComboLabel")));
		
		// The combo's options are every DisplayType constant, in declaration order.
		ValueAction<DisplayType> displayTypeAction =new ValueAction<>(
				this::getDisplayType,
				this::setDisplayType)
				.setOptionsGetter(()->Arrays.asList(DisplayType.values()));
		ComboBox<DisplayType> box =new ComboBox<>(displayTypeAction);
		add(box, "growx, wrap");
		
		TextField<String> trueField = new TextField<>(
				new ValueAction<String>(
							()->trueValue, 
							(v)->trueValue = v)
						.setEnabler(()->display == DisplayType.CUSTOM), 
				true); 
		trueField.setBlankOnDisable(true);
		JLabel trueLabel = new JLabel(Messages.getString("BooleanConstraintPanel.TrueLabel"));
				add(trueLabel);
		add(trueField, "growx, wrap");
		
		TextField<String> falseField = new TextField<>(
				new ValueAction<String>(
							()->falseValue, 
							(v)->falseValue = v)
						.setEnabler(()->display == DisplayType.CUSTOM), 
				true); 
		falseField.setBlankOnDisable(true);
		JLabel falseLabel = new JLabel(Messages.getString("BooleanConstraintPanel.FalseLabel"));
				add(falseLabel);
		add(falseField, "growx, wrap");
		
		CheckBox boxButton = new CheckBox(
				new ValueAction<>(
						Messages.getString("BooleanConstraintPanel.ShowBoxOnHover"),
						()->isShowBoxOnHover,
						(v)->isShowBoxOnHover = v));
		add(boxButton, "spanx, growx, wrap");
			
		// Runs on each update(). With ONE_ZERO, for example, all five toggled components (two
		// labels, two fields, the checkbox) are hidden.
		addUpdatable(()->{
			boolean show = display == DisplayType.CUSTOM;
			trueLabel.setVisible(show);
			trueField.setVisible(show);
			falseLabel.setVisible(show);
			falseField.setVisible(show);
			show = display == DisplayType.CHECKBOX;
			boxButton.setVisible(show);
			revalidate();
			repaint();
		});
		
		String emptyCellsMessage = Messages.getString("BooleanConstraintPanel.EmptyCellsLabel");
		JLabel label = new JLabel(emptyCellsMessage);
		add(label, "gapy 10");
		
		ValueAction<Boolean> vAction = new ValueAction<>(
				()->defaultValue, 
				(v)->defaultValue = v)
				.setOptionsGetter(()->Arrays.asList(Boolean.TRUE, Boolean.FALSE));
		// Each Boolean is labelled through getDisplayValue, so the default-value choices follow
		// the chosen display type. With ONE_ZERO they read 1 and 0.
		ComboBox<Boolean> combo = new ComboBox<Boolean>(vAction) {
			@Override
			protected String getValueString(Boolean value) {
				return getDisplayValue(value);
			}
		};
		add(combo, "growx, wrap");
		label.setToolTipText(Messages.getString("BooleanConstraintPanel.Note"));
		// This first update applies the CHECKBOX visibility defaults before any value is set.
		update();
	}

	protected String getDisplayValue(boolean b) {
		switch (display) {
		case CHECKBOX: return b 
				? Messages.getString("BooleanConstraintPanel.Checked")  
				: Messages.getString("BooleanConstraintPanel.Unchecked");
		// Returns the typed text as it is, which is null if nothing has been entered or restored
		// yet.
		case CUSTOM: return b ? trueValue : falseValue;
		case ONE_ZERO:
			return b ? "1" : "0";
		case YES_NO: return b ? QBooleanConstraint.YES : QBooleanConstraint.NO;
		case TRUE_FALSE:
		// TRUE_FALSE and any other constant fall through to the TRUE/FALSE texts.
		default:
			return b ? QBooleanConstraint.TRUE : QBooleanConstraint.FALSE;
		}
	}

	protected void setDisplayType(DisplayType display) {
		this.display = display;
	}
	
	protected DisplayType getDisplayType() {
		return this.display;
	}
	
	@Override
	public QInputCellConstraintList getValue() {
		BooleanConstraint constraint = new BooleanConstraint();
		constraint.setDisplayType(display);
		// The flag is inverted back here: with hover-only off, the box is always shown.
		constraint.setAlwaysShowBox(!isShowBoxOnHover);
		constraint.setDefaultValue(defaultValue);
		// The custom texts are set only for CUSTOM; other display types leave them unset on the
		// new constraint.
		if (display == DisplayType.CUSTOM) {
			constraint.setTrueText(StringUtilities.isNullorEmpty(trueValue) ? BooleanConstraint.TRUE : trueValue);
			constraint.setFalseText(StringUtilities.isNullorEmpty(falseValue) ? BooleanConstraint.FALSE : falseValue);
		}
		return QInputCellConstraintList.cFactory.create(constraint);
	}

	@Override
	public void setValue(QInputCellConstraintList value) {
		if (value != null) {
			// If the list holds no boolean constraint, every field keeps its current value.
			QBooleanConstraint constraint = ConstraintPane.getConstraint(value, QBooleanConstraint.class);
			if (constraint != null) {
				display = constraint.getDisplayType();
				trueValue = constraint.getTrueText();
				falseValue = constraint.getFalseText();
				isShowBoxOnHover = !constraint.isAlwaysShowBox();
				defaultValue = constraint.getDefaultValue();
			}
		}
		// update runs even for a null value, so visibility and widgets always reflect the current
		// fields.
		update();
	}
}
