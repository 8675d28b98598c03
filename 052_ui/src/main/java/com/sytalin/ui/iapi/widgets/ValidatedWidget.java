/*
 * Shows a text input beside a validation indicator and keeps the current value as a Validated
 * wrapper holding the typed text and its parse outcome. init lays out the field and a
 * WidgetValidator bound to it. User edits travel through a ValueAction into setWidgetValue, while
 * programmatic values enter through setValue. Both paths end in _setValue. Validation combines a
 * built-in rule on parse success with an optional external rule on the parsed value, and integer
 * and double variants supply their own parsers.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.iapi.Validated;
import com.dornelix.general.core.iapi.change.AfterChange;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.PromptField;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.util.function.Function;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class ValidatedWidget<T, V extends Validated<T>> extends PanelWidget<V> {
    private static final String NAN_MESSAGE = Messages.getString("ValidatedWidget_NotANumberErrorMessage");
    /**
     * Empty text yields NONE with no message, parsed text yields OK, and anything else yields
     * ERROR with the reasons joined, so reasons a and b give the message "a, b".
     */
    private WidgetValidator.ValidationRule<V> DEFAULT_VALIDATION_RULE = v -> {
        WidgetValidator.ValidationLevel level = WidgetValidator.ValidationLevel.NONE;
        String userMessage = null;

        if (!v.getText().isEmpty()) {
            if (v.isValid()) {
                level = WidgetValidator.ValidationLevel.OK;
            } else {
                level = WidgetValidator.ValidationLevel.ERROR;
                userMessage = String.join(", ", v.whyNotValid());
            }
        }

        return new WidgetValidator.ValidationResult(level, userMessage);
    };

    /**
     * Both the input field and the validator are bound to this component. getWrappedWidget views
     * it as an IWidget.
     */
    private PromptField widget;
    /**
     * Only _setValue writes this, so subclasses can hook every change there.
     */
    private V value;
    private WidgetValidator<V> validator;

    protected ValidatedWidget(AbstractInspectorAction<V> action) {
        super(action);
    }

    public ValidatedWidget(Function<String, V> parser, AbstractInspectorAction<V> action) {
        this(action);

        // Formatting with getText redisplays exactly what was typed, including text that failed to
        // parse.
        init(new TextField<V>(createWidgetAction(), true)
                .setParserAndFormatter(parser, Validated::getText));
    }

    protected <W extends PromptField & IWidget<V>> void init(W widget) {
        setLayout(new MigLayout("insets 0"));
        // Assigned before the validator is built, because getWrappedWidget reads this field.
        this.widget = widget;
        validator = new WidgetValidator<>(getWrappedWidget(), DEFAULT_VALIDATION_RULE);
        add(widget, "pushx, growx");
        add(validator, "gapbefore 2, gaptop 4, ay top");
        update();
    }

    protected ValueAction<V> createWidgetAction() {
        // The inner field reads through getValue and writes through setWidgetValue.
        return new ValueAction<>(this::getValue, this::setWidgetValue);
    }

    protected void setWidgetValue(V value) {
        // User edits store the value and then notify the inspector action. setValue below calls
        // update instead and does not fire the action.
        _setValue(value);
        fireAction();
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public void setValue(V value) {
        _setValue(value);
        update();
    }

    public ValidatedWidget<T, V> setPromptText(String promptText, boolean displayWhileEditing) {
        widget.setPromptText(promptText).setPromptWhileEditing(displayWhileEditing);
        return this;
    }

    public ValidatedWidget<T, V> setExternalValidator(WidgetValidator.ValidationRule<? super T> rule) {
        // The identity mapping keeps the built-in error text unchanged.
        return setExternalValidator(rule, x->x);
    }

    public ValidatedWidget<T, V> setExternalValidator(WidgetValidator.ValidationRule<? super T> rule, Function<String, String> invalidErrorMessage) {
        // Replaces the current rule rather than adding to it. A parse error still wins, with its
        // message passed through invalidErrorMessage. Any other result, including empty text, is
        // decided by the external rule applied to the parsed value.
        validator.setValidationRule(v -> {
            WidgetValidator.ValidationResult defaultValidation = DEFAULT_VALIDATION_RULE.validate(v);

            if (defaultValidation.getLevel() == WidgetValidator.ValidationLevel.ERROR) {
                return new WidgetValidator.ValidationResult(WidgetValidator.ValidationLevel.ERROR, invalidErrorMessage.apply(defaultValidation.getUserMessage()));
            }

            return rule.validate(v.get());
        });

        update();
        return this;
    }

    public void updateValidation() {
        validator.updateValidation(IWidget.Utilities.getAsWidget(widget));
    }

    public JComponent getWrappedComponent() {
        return widget;
    }

    public IWidget<V> getWrappedWidget() {
        return IWidget.Utilities.getAsWidget(widget);
    }

    protected void updateWidget() {
        // Posts the refresh through AfterChange instead of running it inline. When run, it pushes
        // the current value back into the field and then calls update.
        AfterChange.post(false, () -> {
            getWrappedWidget().setValue(getValue());
            update();
        });
    }

    protected void _setValue(V newValue) {
        // Both setValue and setWidgetValue end here, so this is the single hook for reacting to a
        // value change.
        value = newValue;
    }

    public static class IntWidget extends ValidatedWidget<Integer, Validated<Integer>> {
        public IntWidget(AbstractInspectorAction<Validated<Integer>> action) {
            // Integer.parseInt throws on text such as 12.5, so only whole-number text can parse.
            super(str -> new Validated<>(Integer::parseInt, str), action);
        }

        @Override
        public ValidatedWidget.IntWidget setPromptText(String promptText,
                boolean displayWhileEditing) {
            return (IntWidget) super.setPromptText(promptText, displayWhileEditing);
        }

        @Override
        public ValidatedWidget.IntWidget setExternalValidator(WidgetValidator.ValidationRule<? super Integer> rule) {
            // Any parse error is reported as the fixed not-a-number message, and the default
            // rule's reasons are ignored.
            return (IntWidget) super.setExternalValidator(rule, __ -> NAN_MESSAGE);
        }
    }

    public static class DoubleWidget extends ValidatedWidget<Double, Validated<Double>> {
        public DoubleWidget(AbstractInspectorAction<Validated<Double>> action) {
            super(str -> new Validated<>(DoubleWidget::parse, str), action);
        }

        private static Double parse(String str) {
            // Parses through the shared InputParser rather than Double.parseDouble. A null pair
            // means the text is not a decimal, and the method returns null.
            InputParser.NumberFormatPair numberFormatPair = InputParser.instance().parseDecimal(str);
            return numberFormatPair == null ? null : Double.valueOf(numberFormatPair.getNumber());
        }

        @Override
        public ValidatedWidget.DoubleWidget setPromptText(String promptText,
                boolean displayWhileEditing) {
            return (DoubleWidget) super.setPromptText(promptText, displayWhileEditing);
        }

        @Override
        public ValidatedWidget.DoubleWidget setExternalValidator(WidgetValidator.ValidationRule<? super Double> rule) {
            return (DoubleWidget) super.setExternalValidator(rule, __ -> NAN_MESSAGE);
        }
    }
}
