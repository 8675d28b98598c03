/*
 * Builds and shows a dialog with one labelled input per query entry and collects the entered
 * values. A query value is either a `Class` or a sample instance, and its type picks a date
 * picker, text field or combo box. The build loop and `performOKAction` walk the same `fields`
 * list, so `components.get(ct)` is always the widget made for `fields.get(ct)`. Values are copied
 * into `result` only when OK is pressed, and `result` is read after `setVisible` returns.
 */
package com.dornelix.scripting.ui.internal;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

public class Field {
    public static Map<String,Object> ask(final Component parent, final String messagePrecedingFields, final Map<String,Object> query) {
    	return AccessController.doPrivileged(new PrivilegedAction<Map<String,Object>>() {
    		public Map<String,Object> run() {
    	    	// This map stays empty unless `performOKAction` runs, which is how a cancel is
    	    	// detected at the end.
    	    	final Map<String,Object> result = CollectionUtilities.createHashMap();
    	    	final List<Component> components = CollectionUtilities.createArrayList();
    	    	// The key order is copied once, so both loops below see the same order even if the
    	    	// map's own iteration order would differ.
    	    	final List<String> fields = CollectionUtilities.createArrayList(query.keySet());
    	    	
        		DialogContentPane panel = new DialogContentPane(new MigLayout("insets dialog, gapy 6", "[grow 0][]")) {
    				@Override
    				public void performOKAction() {
    					for (int ct = 0; ct < fields.size(); ct++) {
    						String field = fields.get(ct);
    						Class<?> type = Object.class;
    						Object target = query.get(field);
    						
    						// `Integer.class` gives type `Integer`, while an instance such as
    						// `"abc"` gives its runtime class `String`.
    						if (target instanceof Class) {
    							type = (Class<?>)target;
    						} else {
    							type = target.getClass();
    						}
    						
    						Object resultValue;
    						
        					// The picker's date is wrapped in a new `Calendar`; an empty picker
        					// yields null rather than a `Calendar`.
        					if (Calendar.class.isAssignableFrom(type)) {
    							Date date = ((JXDatePicker)components.get(ct)).getDate();
    							if (date == null) {
    								resultValue = null;
    							} else {
    								Calendar calendar = Calendar.getInstance();
    								calendar.setTime(date);
    								resultValue = calendar;
    							}
    						} else if (Date.class.isAssignableFrom(type)) {
    							resultValue = ((JXDatePicker)components.get(ct)).getDate();
    						} else if (Double.class.isAssignableFrom(type)) {
    							String value = ((JTextField)components.get(ct)).getText();
    							
    							try {
    								// Text that does not parse, such as `"1.2.3"` or an empty
    								// field, is stored as null instead of failing the whole form.
    								resultValue = Double.parseDouble(value);
    							} catch (NumberFormatException e) {
    								resultValue = null;
    							}
    						} else if (Integer.class.isAssignableFrom(type)) {
    							String value = ((JTextField)components.get(ct)).getText();
    							
    							try {
    								resultValue = Integer.parseInt(value);
    							} catch (NumberFormatException e) {
    								resultValue = null;
    							}
    						} else if (String.class.isAssignableFrom(type)) {
    							resultValue = ((JTextField)components.get(ct)).getText();
    						} else if (target instanceof List) {
    							resultValue = ((JComboBox)components.get(ct)).getSelectedItem();
    						} else {
    							resultValue = null;
    						}
    						
    						result.put(field, resultValue);
    					}
    					
    					super.performOKAction();
    				}
    			};
    			
    			if (messagePrecedingFields != null && !messagePrecedingFields.isEmpty()) {
    				JTextArea text = UIUtilities.createNonInteractiveTextArea(panel, messagePrecedingFields);
    				panel.add(text, "spanx, growx, width 50:300, wrap");
    			}
    			
    			// This loop adds exactly one entry to `components` per field, in field order, so
    			// indices match those used in `performOKAction`.
    			for (String field : fields) {
    				Class<?> type = Object.class;
    				Object target = query.get(field);
    				
    				if (target instanceof Class) {
    					type = (Class<?>)target;
    				} else {
    					type = target.getClass();
    				}
    				
    				panel.add(new JLabel(StringUtilities.getHumanReadableLabel(field) + ":"), "align label");
    				
    				// `Date` and `Calendar` fields both get a date picker; `performOKAction`
    				// decides which type to return.
    				if (Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)) {
    					JXDatePicker f = new JXDatePicker();
    					components.add(f);
    					panel.add(f, "growx, pushx, left, wrap, width pref!");
    				} else if (Number.class.isAssignableFrom(type) || String.class.isAssignableFrom(type)){
    					JTextField f = new JTextField();
    					components.add(f);
    					// String fields start at width 100, and numeric fields get only a minimum
    					// width of 30.
    					String fieldWidth = String.class.isAssignableFrom(type) ? "width 100" : "wmin 30";
    					panel.add(f, "growx, pushx, left, wrap, " + fieldWidth);
    				} else if (target instanceof List) {
    					@SuppressWarnings("unchecked")
						JComboBox box = new JComboBox(((List<?>)target).toArray());
    					components.add(box);
    					panel.add(box, "growx, pushx, left, wrap, wmin 100");
    				} else {
    					// placeholder keeps components aligned with fields by index
    					components.add(null);
    					// The label shows the class name of the type that has no input widget; its
    					// result entry will be null.
    					panel.add(new JLabel(Printf.format(Messages.getString("Field_UnknownLabel"), new Object[] { type.getName() })));
    				}
    			}
    			
    			panel.add(panel.createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
    			
		    	SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("Field_InputTitle"), true);
		    	dialog.setContentPane(panel);
		    	dialog.pack();
		    	dialog.pack();
		    	
		    	Dimension initialSize = dialog.getSize();
		    	
		    	// Packed size becomes the minimum, and the maximum keeps that height with
		    	// unlimited width, so the dialog can only widen.
		    	dialog.setMinimumSize(new Dimension(initialSize));
		    	dialog.setMaximumSize(new Dimension(Integer.MAX_VALUE, initialSize.height));
		    	dialog.centerToOwner();
		    	dialog.setVisible(true);
		    	
		    	// An empty map means OK was never pressed, so the caller gets null; an empty query
		    	// also returns null, because nothing is put into the map.
		    	return result.size() == 0 ? null : result;
    		}
    	});
    }
}
