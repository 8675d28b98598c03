/*
 * A combo-box widget whose options come from the list constraint on the matrix cell named by its
 * target node coordinate. Setting the target moves the widget's listeners from the old coordinate
 * and its matrix to the new ones and refreshes the constraint. Those listeners refresh it again
 * when the cell's constraint changes or the coordinate is invalidated or revalidated. Each refresh
 * also tells QHasOptions listeners the options changed. The current value and border style change
 * through posted ValueChanges, while fonts and foreground colour sit in a hash property store. XML
 * loading writes fields directly, and a deprecated options list is stashed in a map in the current
 * XML context rather than applied.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QComboBox;
import com.sytalin.canvas.core.iapi.QHasOptions;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.xml.XMLValueTag;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.HashPropertyStore;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComboBoxCanvasObject extends AbstractCanvasWidget implements QComboBox, IHasBindingSource.Single {

    // Instance variables
    protected QValue currentValue;
    /**
     * The cell whose constraint supplies the options; it is also what getSource() returns.
     */
    protected QNodeCoordinate target;
    /**
     * Null until the first refresh, which getOptions() handles; after any refresh it is never
     * null.
     */
    protected QListConstraint constraint;
    /**
     * Starts with the no-line pattern; the line getters read from it directly.
     */
    protected XDrawLineStyle borderStyle;
    private HashPropertyStore<QComboBox> properties;

    /**
     * Default size is 80 wide and 24 tall on OS X, 80 by 20 elsewhere.
     */
    private static SubxDimension sDefaultSize = Platform.isOSX() ? new SubxDimension(80.0, 24.0) : new SubxDimension(80.0, 20.0);

    public ComboBoxCanvasObject()
    {
        // The store is created first; the border style and default size are then set outside any
        // active transaction.
        properties = HashPropertyStore.create(createCallBack(), QComboBox.class);
        TransactionManager.instance().performOutsideTransaction(new Runnable() {
            public void run() {
                borderStyle = XDrawLineStyle.cFactory.create().deriveLineStyle(XLineStyle.LinePattern.cNoLine);
                setObjectSize(sDefaultSize);
            }
        });
    }

    private HashPropertyStore.Callback<QComboBox> createCallBack() {
        return new HashPropertyStore.Callback<QComboBox>() {
            public <V> void notifyPropertyChanged(XProperty<? super QComboBox, V> property, V oldValue, V newValue) {
                for (IPropertyObject.Mutable.Listener pol : getListenerArray(IPropertyObject.Mutable.Listener.class))
                {
                    pol.propertyDidChange(ComboBoxCanvasObject.this, property, oldValue, newValue);
                }
                 ComboBoxCanvasObject.this.notifyPropertyChanged();
            }
        };
    }

    // list constraint handling
    private QMatrix.CellListener matrixListener = createMatrixListener();

    private QMatrix.CellListener createMatrixListener() {
        return new QMatrix.CellListenerAdapter() {
            @Override
            public void cellConstraintChanged(QMatrix sender, XRange range, QInputCellConstraintList constraint) {
                refreshConstraint();
            }
        };
    }

    private QNodeCoordinate.Listener targetListener = createTargetListener();

    private QNodeCoordinate.Listener createTargetListener() {
        // Only invalidation and revalidation are handled; both simply recompute the constraint.
        return new QNodeCoordinate.ListenerAdapter() {
            @Override
            public void nodeCoordinateDidInvalidate(QNodeCoordinate sender) {
                refreshConstraint();
            }

            @Override
            public void nodeCoordinateDidRevalidate(QNodeCoordinate sender) {
                refreshConstraint();
            }
        };
    }



    public void setTarget(final QNodeCoordinate target) {
        // The listener rewiring happens inside set(), so whenever the change applies a value the
        // listeners follow it.
        new ValueChange<QNodeCoordinate>(this.target, target) {
            @Override
            protected void set(QNodeCoordinate value) {
                _setTarget(value);
            }
        }.post();
    }

    private void _setTarget(QNodeCoordinate value) {
        // The old coordinate and its matrix are detached first; otherwise they would keep calling
        // refreshConstraint() on this widget after the switch. The matrix may be null, so each
        // matrix step is guarded.
        if(target != null) {
            target.removeListener(targetListener);
            if(target.getMatrix() != null) {
                target.getMatrix().removeCellListener(matrixListener);
            }
        }
        target = value;
        if(target != null) {
            target.addListener(targetListener);
            if(target.getMatrix() != null) {
                target.getMatrix().addCellListener(matrixListener);
            }
        }
        // Setting the same target again detaches and re-attaches the same listeners and still
        // refreshes.
        refreshConstraint();
    }

    private void refreshConstraint() {
        // The constraint lookup runs in the after() step of an InsignificantAfterChange; the
        // options listeners below are called right after posting, not from inside after().
        new InsignificantAfterChange() {

            @Override
            public void after() {
                // A missing or invalid target yields no constraint, as does a cell with no list
                // constraint. Either way the fallback below installs an empty list, so
                // getOptions() returns an empty list.
                if(target != null && target.isValid()){
                    QInputCellConstraintList constraintList = target.getMatrix().getCellValueConstraint(target.getCoordinate(null));
                    constraint = QInputCellConstraintList.Util.getConstraint(constraintList, QListConstraint.class);
                } else {
                    constraint = null;
                }
                if(constraint == null ){
                    constraint = QListConstraint.cFactory.create(new ArrayList<QValue>());
                }
            }
        }.post();
        // Each refresh notifies every options listener, even if the values did not change.
        for(QHasOptions.Listener listener : getListenerArray(QHasOptions.Listener.class)) {
            listener.optionsChanged(this);
        }
    }

    public List<QValue> getOptions() {
        if (constraint == null)
            return Collections.emptyList();
        // Returns a new array list built from the constraint's values, not the constraint's own
        // list.
        return CollectionUtilities.createArrayList(constraint.getListValues());
    }

    public QValue getValue() {
        return currentValue;
    }

    public boolean canSetValue() {
        // Returns false only when the widget is on a canvas that refuses interaction; a widget not
        // on any canvas can always take a value.
        if ((getCanvas() != null) && !getCanvas().canInteract(this))
            return false;
        return true;
    }

    public void setValue(QValue newValue) {
        final QValue old = currentValue;
        // No canSetValue() check is made here; old is captured before posting so the notification
        // reports it.
        new ValueChange<QValue>(old, newValue) {
            @Override
            protected void set(QValue value) {
                ComboBoxCanvasObject.this.currentValue = value;
            }
        }.post();
        notifyPropertyChanged(this, QHasValue.value, old, newValue);
    }

    public boolean canSetBackgroundColor() {
        return false;
    }

    private static final XMLTag sValueTag  = new XMLValueTag("value");
    public static final XMLTag sTargetTag = XMLObjectTag.createObjectTag("target", QNodeCoordinate.cFactory);
    private static final XMLTag sBorderStyleTag = XMLObjectTag.createObjectTag("border-style", XDrawLineStyle.cFactory);

    /**
     * This list tag is still listed in getXMLTags() so older files load; getXMLTagValue has no
     * branch for it, so reads fall through to the store or superclass.
     */
    private static final XMLTag sValuesTag = new XMLListTag("options", new XMLValueTag("option")).deprecate();

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sValueTag);
        tags.add(sTargetTag);
        tags.add(sBorderStyleTag);
        tags.add(sValuesTag);
        return properties.getXMLTags(tags);
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sValueTag ) {
            return currentValue;
        }
        else if (tag == sTargetTag) {
            return target;
        }
        else if (tag == sBorderStyleTag) {
            return borderStyle;
        }
        else if (properties.isValidXMLTag(tag)) {
            return properties.getXMLTagValue(tag);
        }else {
            return super.getXMLTagValue(tag);
        }
    }

    /**
     * Key under which the legacy options map is kept in the current XML context.
     */
    static final String cLegacyContextTag = "ComboBoxCanvasObjectLegacyValues";
    private void pushLegacyValues(Object value) {
        @SuppressWarnings ("unchecked")
        Map<ComboBoxCanvasObject, List<QValue>> map = ObjectUtilities.cast(XMLContext.getCurrentContext().peek(cLegacyContextTag));
        if (map == null) {
            XMLContext.getCurrentContext().push(cLegacyContextTag, map = CollectionUtilities.createHashMap());
        }
        @SuppressWarnings ("unchecked")
        List<QValue> list = ObjectUtilities.cast(value);
        // Each widget keeps one entry, so a second options tag for the same widget replaces the
        // first list.
        map.put(this, list);
    }

    @Override
    public void setXMLTagValue( XMLTag tag, Object value ) {
        if (tag == sValueTag) {
            // Loading writes the value without a ValueChange or notification.
            this.currentValue = (QValue)value;
        }
        else if (tag == sValuesTag) {
            pushLegacyValues(value);
        }
        else if (tag == sTargetTag) {
            // Calls _setTarget rather than setTarget, so loading rewires listeners and refreshes
            // the constraint without posting a change.
            _setTarget((QNodeCoordinate) value);
        }
        else if (tag == sBorderStyleTag) {
            this.borderStyle = (XDrawLineStyle)value;
        }
        else if (properties.isValidXMLTag(tag)) {
            properties.setXMLTagValue(tag, value);
        }
        else {
            super.setXMLTagValue(tag, value);

        }
    }

    @Override
    public ComboBoxCanvasObject clone() {
        // The clone gets its own store callback and listeners; the copied ones would refresh and
        // notify the original, since they capture it.
        ComboBoxCanvasObject clone = (ComboBoxCanvasObject)super.clone();
        clone.properties = properties.clone();
        clone.properties.setCallback(clone.createCallBack());
        clone.matrixListener = clone.createMatrixListener();
        clone.targetListener = clone.createTargetListener();
        // The new listeners are registered on whatever target the clone holds, and the original's
        // listeners stay where they are. The constraint field is carried over as it was, not
        // refreshed.
        if (clone.target != null) {
            clone.target.addListener(clone.targetListener);
            if (clone.target.getMatrix() != null) {
                clone.target.getMatrix().addCellListener(clone.matrixListener);
            }
        }
        return clone;
    }

    @Override
    public Set<XProperty<?, ?>> getBindableProperties() {
        Set<XProperty<?, ?>> set = super.getBindableProperties();
        set.add(QHasValue.value);
        return set;
    }

    public String getType() {
        return Messages.getString("ComboBoxCanvasObject_TypeName");
    }

    public boolean canSetLineColor() {
        return canLayout();
    }


    public boolean canSetLinePattern() {
        return canLayout();
    }

    public boolean canSetLineThickness() {
        return canLayout();
    }

    public Color getLineColor() {
        // The getters assume borderStyle is non-null, which the constructor ensures unless XML
        // loading sets null.
        return borderStyle.getColor();
    }

    public XLineStyle.LinePattern getLinePattern() {
        return borderStyle.getLinePattern();
    }

    public int getLineThickness() {
        return borderStyle.getLineThickness();
    }

    /**
     * Each line setter derives a whole new style from the current one and posts it here, then
     * sends its own notification. For example, setLineThickness(2) with thickness 1 reads old = 1,
     * posts a style with thickness 2, and notifies lineThickness 1 to 2.
     */
    protected void setLineStyle(final XDrawLineStyle style) {
        assertCanLayout();
        new ValueChange<XDrawLineStyle>(borderStyle, style) {
            @Override
            protected void set(XDrawLineStyle value) {
                borderStyle = value;
            }
        }.post();
    }

    public void setLineColor(Color color) {
        // The old colour is read before the new style is posted, so the notification reports the
        // previous value.
        final Color old = getLineColor();
        setLineStyle(borderStyle.deriveLineStyle(color));
        notifyPropertyChanged(this, IHasLine.lineColor, old, color);
    }

    public void setLinePattern(XLineStyle.LinePattern pattern) {
        final XLineStyle.LinePattern old = getLinePattern();
        setLineStyle(borderStyle.deriveLineStyle(pattern));
        notifyPropertyChanged(this, IHasLine.linePattern, old, pattern);
    }

    public void setLineThickness(int thickness) {
        final int old = getLineThickness();
        setLineStyle(borderStyle.deriveLineStyle(thickness));
        notifyPropertyChanged(this, IHasLine.lineThickness, old, thickness);
    }

    public XDrawLineStyle getLineStyle() {
        return borderStyle;
    }

    public boolean canSetFontBold() {
        return canLayout();
    }

    public boolean canSetFontFace() {
        return canLayout();
    }

    public boolean canSetFontItalic() {
        return canLayout();
    }

    public boolean canSetFontSize() {
        return canLayout();
    }

    public boolean canSetFontStrikethrough() {
        return canLayout();
    }

    public boolean canSetFontUnderline() {
        return canLayout();
    }

    public void setFontBold(boolean bold) {
        assertCanLayout();
        properties.set(IHasFont.fontBold, bold);
    }

    public void setFontFace(String face) {
        assertCanLayout();
        properties.set(IHasFont.fontFace, face);
    }

    public void setFontItalic(boolean italic) {
        assertCanLayout();
        properties.set(IHasFont.fontItalic, italic);
    }

    public void setFontSize(float size) {
        assertCanLayout();
        properties.set(IHasFont.fontSize, size);
    }

    public void setFontStrikethrough(boolean strikethrough) {
        assertCanLayout();
        properties.set(IHasFont.fontStrikethrough, strikethrough);
    }

    public void setFontUnderline(boolean underline) {
        assertCanLayout();
        properties.set(IHasFont.fontUnderline, underline);
    }

    public String getFontFace() {
        // Like the other font getters, this reads the default font each call until a value is
        // stored.
        return properties.get(IHasFont.fontFace, FontPreferences.getDefaultFont().getFontName());
    }

    public float getFontSize() {
        return properties.get(IHasFont.fontSize, FontPreferences.getDefaultFont().getSize2D());
    }

    public boolean isFontBold() {
        return properties.get(IHasFont.fontBold, FontPreferences.getDefaultFont().isBold());
    }

    public boolean isFontItalic() {
        return properties.get(IHasFont.fontItalic, FontPreferences.getDefaultFont().isItalic());
    }

    public boolean isFontStrikethrough() {
        return properties.get(IHasFont.fontStrikethrough, false);
    }

    public boolean isFontUnderline() {
        return properties.get(IHasFont.fontUnderline, false);
    }

    public Color getForegroundColor() {
        return properties.get(IHasTextFormat.foregroundColor, FontPreferences.getDefaultFontColor());
    }

    public boolean canSetForegroundColor() {
        return canLayout();
    }

    public void setForegroundColor(Color color) {
        assertCanLayout();
        properties.set(IHasTextFormat.foregroundColor, color);
    }

    public boolean canSetSource(IPropertyObject.Mutable source) {
        // Any source is accepted here, but setSource casts it to QNodeCoordinate, so a source of
        // another type fails with ClassCastException.
        return true;
    }

    public void setSource(IPropertyObject.Mutable source) {
        // The target is set first, then the same source is handed to a binding-source adapter for
        // this widget.
        setTarget((QNodeCoordinate)source);
        new BindingSourceAdapter().adapt(this, IHasBindingSource.Single.class).setSource(source);
    }

    public IPropertyObject.Mutable getSource() {
        return target;
    }

    public XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> getBinding() {
        // A new adapter is made on each call; the binding comes from it, not from a stored field.
        return new BindingSourceAdapter().adapt(this, IHasBindingSource.Single.class).getBinding();
    }
}
