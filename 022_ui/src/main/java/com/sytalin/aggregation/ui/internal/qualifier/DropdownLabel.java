/*
 * Label that shows a current value next to a drop-down wedge icon; a press on the icon opens a
 * popup menu of the source's values. The source supplies the list and the current value and
 * receives the chosen one, while a converter turns each value into text. Choosing an item writes
 * it to the source and refreshes the label text. Cancelling the popup calls a hook that subclasses
 * can override. The setters replace a null source or converter with a default.
 */
package com.sytalin.aggregation.ui.internal.qualifier;

import com.sytalin.aggregation.ui.internal.Images;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.jdbc.core.iapi.SQLUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DropdownLabel<T> extends JLabel {

    /**
     * Model behind the label: the values offered in the menu, the value currently shown, and the
     * receiver of a choice.
     */
    public interface DropdownSource<T> {
        public List<T> getValues();
        public T getValue();
        void setValue(T value);
    }
    
    DropdownSource<T> source;
    Converter<T, String> converter;
    /**
     * A new menu is built on every press, so it lists the source's values as they are at that
     * moment.
     */
    JPopupMenu menu;
    
    public DropdownLabel() {
        this(null);
    }
    
    public DropdownLabel(DropdownSource<T> aSource) {
        this(aSource, null);
    }
    
    public DropdownLabel(DropdownSource<T> aSource, Converter<T, String> labelConverter) {
        // Both setters call updateValue. On the first call the converter is still null, so the
        // text is null until setLabelConverter sets a converter and refreshes.
        setSource(aSource);
        setLabelConverter(labelConverter);
        
        final Icon dropDownIcon = Images.instance().getIcon("pulldown_wedge.png");
        setIcon(dropDownIcon);
        setIconTextGap(1);
        setBorder(new EmptyBorder(0, 2, 0, 2));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only a press on the wedge icon opens the popup
                if (!e.isConsumed() && isEnabled() && e.getPoint().getX() <= dropDownIcon.getIconWidth()) {
                    menu = new JPopupMenu();
                    for (final T value: source.getValues()) {
                        // Each item's text comes from the same converter as the label, and each
                        // item keeps its own value for the callback.
                        menu.add(new AbstractAction(getLabel(value)) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                source.setValue(value);
                                updateValue();
                            }
                        });
                    }
                    
                    menu.addPopupMenuListener(new PopupMenuListener() {
                        @Override
                        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        }
                        
                        @Override
                        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                        }
                        
                        @Override
                        public void popupMenuCanceled(PopupMenuEvent e) {
                            cancelled();
                        }
                    });
                    
                    // The menu opens directly below the label, aligned with its left edge.
                    menu.show(DropdownLabel.this, 0, DropdownLabel.this.getHeight());
                }
            }
        });
        
        updateValue();
    }
    
    public void setLabelConverter(Converter<T, String> labelConverter) {
        if (labelConverter == null)
            this.converter = new Converter<T, String>() {
                @Override
                public String convert(T value) {
                    if (value != null)
                        return SQLUtilities.unsqlify(value.toString());
                    return null;
                }
            };
        else
            this.converter = labelConverter;
        
        updateValue();
    }
    
    public void setSource(DropdownSource<T> aSource) {
        if (aSource == null) {
            // The empty source offers no values, shows null and ignores choices, so the mouse
            // handler can loop over getValues without a null check.
            this.source = new DropdownSource<T>() {
                @Override
                public T getValue() {
                    return null;
                }
                @Override
                public List<T> getValues() {
                    return Collections.emptyList();
                }
                @Override
                public void setValue(T value) {
                }
            };
        }
        else 
            this.source = aSource;
        
        updateValue();
    }
    
    protected String getLabel(T value) {
        if (this.converter != null)
            return this.converter.convert(value);
        return null;
    }

    public void updateValue() {
        if (this.source != null)
            setText(getLabel(this.source.getValue()));
        else
            setText(null);
    }
    
    /**
     * Called when the popup is cancelled without a choice; it does nothing here.
     */
    protected void cancelled() {
        
    }
}
