package com.dornelix.general.ui.api.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;

/**
 * This class validates a widget and updates an icon based on the validation
 * results. It provides an adjacent icon to a widget that provides an OK,
 * warning, or error icon based on validation.
 * 
 * @param <T> The type being validated.
 * 
 */
public class WidgetValidator<T> extends JLabel {
	// The icons for the different results.
	public static Icon OK_ICON = Images.instance().getIcon("widget_icons/check.png"); //$NON-NLS-1$

	public static Icon WARN_ICON = Images.instance().getIcon("widget_icons/warn.png"); //$NON-NLS-1$

	public static Icon ERROR_ICON = Images.instance().getIcon("widget_icons/red_x.png"); //$NON-NLS-1$

	/**
	 * Levels of validation for different rules.
	 */
	public enum ValidationLevel {
		/** No messages for this input. */
		NONE, /** An OK message for this input. */
		OK, /** Warning for this input. */
		WARNING, /** Errors for this input. */
		ERROR
	}

	/**
	 * Methods in this interface determine validation in the top level container
	 * using the validation rules in this class.
	 * 
	 * @param <V> The type of input being validated.
	 * 
	 */
	@FunctionalInterface
	public static interface ValidationRule<V> {
		/**
		 * Validate the input object and return a validation result object based on
		 * the outcome of the test.
		 * 
		 * @param input The input to be validated.
		 * @return The validation result contains the validation level and the user
		 *         message (if any) for the result.
		 */
		public ValidationResult validate(V input);
	}

	/**
	 * This class returns the result of a validation.
	 */
	public static class ValidationResult {
		private final ValidationLevel level;

		private final String userMessage;

		public ValidationResult(ValidationLevel level, String userMessage) {
			this.level = level;
			this.userMessage = userMessage;
		}

		public ValidationResult(ValidationLevel level) {
			this(level, null);
		}

		/**
		 * Returns the validation level of a particular validation.
		 * 
		 * @return The validation level of a particular validation.
		 */
		public ValidationLevel getLevel() {
			return level;
		}

		/**
		 * Returns the user message associated with this validation.
		 * 
		 * @return The user message associated with this validation.
		 */
		public String getUserMessage() {
			return userMessage;
		}
	}

	private ValidationRule<T> validationRule;

	/**
	 * The constructor takes a widget and a validation rule. The widget must
	 * already have its action wired to it. A property change listener is added to
	 * that action to update the validation whenever the current value changes.
	 * 
	 * @param widget         The widget whose content is to be validated.
	 * @param validationRule The validation rule to be used to validate the widget.
	 *                       This may be a new validation rule or a predefined
	 *                       validation rule, such as the ones in
	 *                       ValidationRules.
	 * @throws IllegalStateException if the widget has not had its action added to
	 *                               it.
	 */
	public WidgetValidator(IWidget<T> widget, ValidationRule<T> validationRule) {
		this.validationRule = validationRule;

		// The action must already be wired to the widget, because the listener is attached to it
		// here.
		AbstractInspectorAction<T> inspectorAction = widget.getInspectorAction();

		if (inspectorAction != null) {
			inspectorAction.addPropertyChangeListener(evt -> {
				// The property name is compared case-insensitively. Validation is not run here, so
				// the icon stays empty until the first value change or an explicit call to
				// updateValidation.
				if (evt.getPropertyName().equalsIgnoreCase("CurrentValue")) { //$NON-NLS-1$
					WidgetValidator.this.updateValidation(widget);
				}
			});
		} else
			throw new IllegalStateException(
					"WidgetValiditor must be created with a widget with an action already wired to it."); //$NON-NLS-1$
	}

	/**
	 * Returns the special tooltip used by the creator for widgets.
	 * 
	 * @return The special tooltip used by the creator for widgets.
	 */
	@Override
	public JToolTip createToolTip() {
		// A scrollable tooltip keeps long validation messages readable.
		JToolTip tip = new SubxScrollableToolTip();
		tip.setComponent(this);
		return tip;
	}

	/**
	 * This method sets the validation output in the top level container based on
	 * the results in the validation rules and the current value of the component.
	 * 
	 * @param widget The widget for which to set the value.
	 */
	public void updateValidation(IWidget<T> widget) {
		// The rule must never return null, because the level is read without a check.
		ValidationResult r = validationRule.validate(widget.getValue());
		switch (r.getLevel()) {
		case OK:
			setIcon(OK_ICON);
			break;
		case WARNING:
			setIcon(WARN_ICON);
			break;
		case ERROR:
			setIcon(ERROR_ICON);
			break;
		// NONE clears the icon.
		default:
			setIcon(null);
		}
		// A null message removes the tooltip.
		setToolTipText(r.getUserMessage());
	}

	/**
	 * Calculates the preferred size for this item. It is large enough for any of
	 * the validation icons plus the insets.
	 * 
	 * @return The preferred size for this item.
	 */
	@Override
	public Dimension getPreferredSize() {
		// Uses the largest of the three icons so the label keeps one size as its icon changes. For
		// icons of 16x16, 20x16 and 16x18, the result is 20x18 plus the insets.
		Insets i = getInsets();
		Dimension size = getSize(OK_ICON);
		Dimension iSize = getSize(WARN_ICON);

		size.width = Math.max(size.width, iSize.width);
		size.height = Math.max(size.height, iSize.height);

		iSize = getSize(ERROR_ICON);

		size.width = Math.max(size.width, iSize.width);
		size.height = Math.max(size.height, iSize.height);

		size.width += i.left + i.right;
		size.height += i.top + i.bottom;
		return size;
	}

	/**
	 * Returns the size of a particular icon.
	 * 
	 * @param image The image from which to measure the size.
	 */
	private Dimension getSize(Icon image) {
		return new Dimension(image.getIconWidth(), image.getIconHeight());
	}

	/**
	 * Sets the validation rule the validator uses.
	 * 
	 * @param validator The new validation rule.
	 * @throws NullPointerException if the validator is <CODE>null</CODE>.
	 */
	public void setValidationRule(ValidationRule<T> validator) {
		// The new rule is not applied until the next call to updateValidation.
		if (validator == null)
			throw new NullPointerException();
		validationRule = validator;
	}
}
