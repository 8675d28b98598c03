/*
 * Lets a user pick a spreadsheet cell or range and keeps the pick as a validated value. The
 * constructor wraps a SelectorWidget built from the frame, a selection type and a text parser.
 * User picks come back through the inherited widget action into _setValue. On each value change,
 * the listener leaves the previous valid target and attaches to the new one, so changes on the
 * chosen node refresh the shown text through updateWidget. Start, stop and cancel of editing are
 * passed straight to the wrapped selector.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.iapi.Validated;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.spreadsheet.SelectionTracker;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.WidgetValidator;
import com.dornelix.general.ui.iapi.widgets.IHasEditorWidget;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Subclasses fix T to the target type and supply addListener and removeListener; this base class
 * decides when those two are called.
 */
public abstract class ValidatedSelectorWidget<T, V extends Validated<T>> extends ValidatedWidget<T, V>
        implements IEditor, IHasEditorWidget {
    /**
     * Selects one cell. Every coordinate notification it handles (name change, change,
     * invalidation, revalidation) leads to the same refresh.
     */
    public static class CoordinateWidget extends ValidatedSelectorWidget<QNodeCoordinate, Validated.NodeCoordinate> {
        /**
         * Kept in a field so the same instance is wrapped on both the addListener and
         * removeListener calls.
         */
        protected QNodeCoordinate.Listener listener = new QNodeCoordinate.Listener() {
            @Override
            public void nodeCoordinateMinimalNameDidChange(QNodeCoordinate sender) {
                updateWidget();
            }

            @Override
            public void nodeCoordinateDidChange(QNodeCoordinate sender) {
                updateWidget();
            }

            @Override
            public void nodeCoordinateDidInvalidate(QNodeCoordinate sender) {
                updateWidget();
            }

            @Override
            public void nodeCoordinateDidRevalidate(QNodeCoordinate sender) {
                updateWidget();
            }
        };

        public CoordinateWidget(QModelDocumentFrame frame, AbstractInspectorAction<Validated.NodeCoordinate> action) {
            // The parser reads frame.getModel() on every call, so typed text is resolved against
            // whatever model the frame holds when parsing happens.
            super(frame, SelectionTracker.SelectionType.CELL, t -> new Validated.NodeCoordinate(frame.getModel(), t), action);
        }

        @Override
        public CoordinateWidget setPromptText(String promptText) {
            // Only narrows the return type for chaining. The cast holds because the base method
            // returns this.
            return (CoordinateWidget) super.setPromptText(promptText);
        }

        @Override
        public CoordinateWidget setExternalValidator(WidgetValidator.ValidationRule<? super QNodeCoordinate> rule) {
            return (CoordinateWidget) super.setExternalValidator(rule);
        }

        @Override
        public CoordinateWidget setExternalValidator(WidgetValidator.ValidationRule<? super QNodeCoordinate> rule,
                Function<String, String> invalidErrorMessage) {
            super.setExternalValidator(rule, invalidErrorMessage);
            return this;
        }

        @Override
        protected void removeListener(QNodeCoordinate obj) {
            obj.removeListener(WeakReferenceListener.create(listener));
        }

        @Override
        protected void addListener(QNodeCoordinate obj) {
            obj.addListener(WeakReferenceListener.create(listener));
        }
    }

    /**
     * Selects a cell range. It refreshes on minimal-name changes and on invalidation.
     */
    public static class RangeWidget extends ValidatedSelectorWidget<QNodeRange, Validated.NodeRange> {
        protected QNodeRange.Listener listener = new QNodeRange.Listener() {
            @Override
            public void rangeMinimalNameDidChange(QNodeRange sender) {
                updateWidget();
            }

            @Override
            public void rangeDidInvalidate(QNodeRange sender) {
                updateWidget();
            }
        };

        public RangeWidget(QModelDocumentFrame frame, AbstractInspectorAction<Validated.NodeRange> action) {
            // Same as the coordinate constructor, but with RANGE selection and a NodeRange parser
            // bound to the frame's model.
            super(frame, SelectionTracker.SelectionType.RANGE, t -> new Validated.NodeRange(frame.getModel(), t), action);
        }

        @Override
        public RangeWidget setPromptText(String promptText) {
            return (RangeWidget) super.setPromptText(promptText);
        }

        @Override
        public RangeWidget setExternalValidator(WidgetValidator.ValidationRule<? super QNodeRange> rule) {
            return (RangeWidget) super.setExternalValidator(rule);
        }

        @Override
        public RangeWidget setExternalValidator(WidgetValidator.ValidationRule<? super QNodeRange> rule,
                Function<String, String> invalidErrorMessage) {
            super.setExternalValidator(rule, invalidErrorMessage);
            return this;
        }

        @Override
        protected void removeListener(QNodeRange obj) {
            obj.removeListener(WeakReferenceListener.create(listener));
        }

        @Override
        protected void addListener(QNodeRange obj) {
            obj.addListener(WeakReferenceListener.create(listener));
        }
    }

    public ValidatedSelectorWidget(QModelDocumentFrame frame, SelectionTracker.SelectionType selectionType, Function<String, V> parser,
            AbstractInspectorAction<V> action) {
        super(action);
        // createWidgetAction routes selector picks to setWidgetValue. A pick therefore stores the
        // value, moves the listener through _setValue and fires the inspector action.
        init(new SelectorWidget<>(frame, selectionType, parser, createWidgetAction()));
    }

    public ValidatedSelectorWidget<T, V> addEditingCallbacks(Consumer<ValidatedSelectorWidget<T, V>> onStartEditing, Consumer<ValidatedSelectorWidget<T, V>> onEndEditing) {
        // Adapts the consumers to the selector's no-argument callbacks, handing them this outer
        // widget rather than the inner selector.
        getWrappedWidget().addEditingCallbacks(() -> onStartEditing.accept(this), () -> onEndEditing.accept(this));
        return this;
    }

    public ValidatedSelectorWidget<T, V> setPromptText(String promptText) {
        // Passing false hides the prompt while editing. The unchecked cast restores the generic
        // self type for chaining.
        return (ValidatedSelectorWidget)ObjectUtilities.cast(super.setPromptText(promptText, false));
    }

    @Override
    public ValidatedSelectorWidget<T, V> setExternalValidator(WidgetValidator.ValidationRule<? super T> rule) {
        super.setExternalValidator(rule);
        return this;
    }

    @Override
    public ValidatedSelectorWidget<T, V> setExternalValidator(WidgetValidator.ValidationRule<? super T> rule,
            Function<String, String> invalidErrorMessage) {
        super.setExternalValidator(rule, invalidErrorMessage);
        return this;
    }

    @Override
    public SelectorWidget<V> getWrappedWidget() {
        // The cast holds because the constructor hands a SelectorWidget to init.
        return (SelectorWidget)ObjectUtilities.cast(super.getWrappedWidget());
    }

    @Override
    protected void _setValue(V newValue) {
        // Move the change listener from the old valid target to the new one
        if (getValue() != null && getValue().isValid()) {
            // Only a valid value is treated as having a target to observe. Removal must happen
            // before super._setValue, because afterwards getValue() already returns the new value
            // and the old target would stay attached and keep triggering refreshes.
            removeListener(getValue().get());
        }

        super._setValue(newValue);

        if (getValue() != null && getValue().isValid()) {
            // Example: replacing a valid A1 with invalid text detaches from A1 and attaches
            // nothing. The next valid value attaches a listener again.
            addListener(getValue().get());
        }
    }

    @Override
    public void cancelEditing() {
        // Editing state lives in the selector, so these calls only delegate.
        getWrappedWidget().cancelEditing();
    }

    @Override
    public void stopEditing() {
        getWrappedWidget().stopEditing();
    }

    @Override
    public void startEditing() {
        getWrappedWidget().startEditing();
    }

    @Override
    public boolean hasClickaroundTracker() {
        return true;
    }

    @Override
    public void updateValidation() {
        // Validation is skipped until the selector has a frame and that frame has a model, which
        // the parser needs. Until then the indicator is not updated.
        if (getWrappedWidget().frame != null && getWrappedWidget().frame.getModel() != null) {
            super.updateValidation();
        }
    }

    /**
     * Implementations attach or detach their change listener on the given target. _setValue calls
     * them only with targets of valid values.
     */
    protected abstract void removeListener(T obj);
    protected abstract void addListener(T obj);
}
