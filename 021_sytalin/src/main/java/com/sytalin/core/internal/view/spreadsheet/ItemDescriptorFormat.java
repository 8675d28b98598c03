/*
 * Holds the display settings of an item descriptor in a spreadsheet grid: font, colours,
 * alignment, secondary line style and secondary width and height. Values are stored and read
 * through the property get/set inherited from Format, with defaults supplied per getter. The
 * setters route through set, which stores the value and then tells the owning object that its
 * level changed; canSet refuses writes when that owner disallows descriptor edits. Two subclasses
 * wrap an existing format: Indirect layers it over a node format for reads, and Scaled rescales
 * secondary sizes. Line-style setters drop the cached SpreadsheetLineStyle so the next
 * getSecondaryLineStyle rebuilds it.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalHasSecondarySizeInfo;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptorFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.property.PropertyUtilities;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Color;
import java.awt.Font;

public class ItemDescriptorFormat extends Format<ItemDescriptorFormat> implements QInternalItemDescriptorFormat,
        SubxPublicCloneable {
	/**
	 * Each create overload starts from the no-argument create, so every format receives the
	 * interior secondary line style before the caller's values are applied.
	 */
	public static class Factory implements IFactory<QInternalItemDescriptorFormat> {
		@Override
		public ItemDescriptorFormat create() {
			final ItemDescriptorFormat format = new ItemDescriptorFormat();
			// The default line style is written through performOutsideTransaction, so these
			// initial property writes are made apart from any transaction the caller has open.
			TransactionManager.instance().performOutsideTransaction(new Runnable() {

				@Override
				public void run() {
					FormatUtilities.setSecondaryLineStyle(format, GridStyleConstants.cInteriorLineStyle);
				}
			});
			return format;
		}

		public String getLabel() {
			return Messages.getString("ItemDescriptorFormat_ItemDescriptorFormatFactoryLabel");
		}

		public ItemDescriptorFormat create(final Font font, final SubxPaint background, final Color foreground,
				final Alignment.HorizontalAlignment alignment, final Alignment.VerticalAlignment verticalAlignment) {
			// Font, colours and alignment are applied after the interior line style from create(),
			// so they replace only the properties they name.
			final ItemDescriptorFormat format = create();
			TransactionManager.instance().performOutsideTransaction(new Runnable() {

				@Override
				public void run() {
					FontUtilities.pushProperties(font, format);
					format.setBackgroundColor(background);
					format.setForegroundColor(foreground);
					format.setHorizontalAlignment(alignment);
					format.setVerticalAlignment(verticalAlignment);
				}
			});
			return format;
		}

		/**
		 * Setting the owner ties the new format to the category format, so later set calls notify
		 * it and canSet consults it.
		 */
		public ItemDescriptorFormat create(final CategoryFormat parent) {
			final ItemDescriptorFormat format = create();
			TransactionManager.instance().performOutsideTransaction(new Runnable() {

				@Override
				public void run() {
					format.setOwner(parent);
				}
			});
			return format;
		}

		@Override
		public boolean created(Object object) {
			return object instanceof ItemDescriptorFormat;
		}

		public Class<QInternalItemDescriptorFormat> getProducedType() {
			return QInternalItemDescriptorFormat.class;
		}
	}

	/**
	 * Overlays a node format on an item descriptor format: values set on the actual format win,
	 * otherwise node format values are used.
	 */
	public static class Indirect extends ItemDescriptorFormat {
		/**
		 * Source of explicitly stored values; writes, canSet and overlay creation are all
		 * delegated to it.
		 */
		private ItemDescriptorFormat actual;

		/**
		 * Fallback source for properties whose target class also covers NodeFormat.
		 */
		private NodeFormatInfo nodeFormat;

		private ItemDescriptorFormat actual() {
			return actual;
		}

		/**
		 * Called by createOverlayedFormat right after construction; until then both fields are
		 * null and any delegating method would throw NullPointerException.
		 */
		private void setup(ItemDescriptorFormat itemDescriptorFormat, NodeFormatInfo nodeFormat) {
			actual = itemDescriptorFormat;
			this.nodeFormat = nodeFormat;
		}

		/**
		 * Clears the cache on both this overlay and the wrapped format, so neither keeps a stale
		 * line style.
		 */
		@Override
		protected void clearLineStyle() {
			super.clearLineStyle();
			actual().clearLineStyle();
		}

		@Override
		public QInternalItemDescriptorFormat createOverlayedFormat(QHasNodeFormat.SingleMutable format) {
			return actual().createOverlayedFormat(format);
		}

		@Override
		public <V> V get(XProperty<? super ItemDescriptorFormat, V> property, V defaultVal) {
			V val = null;
			if (actual().has(property)) {
				val = actual().get(property, defaultVal);
			} else if (property.getTargetClass().isAssignableFrom(NodeFormat.class)) {
				XProperty<QNodeFormatMutable, V> mutableProp = ObjectUtilities.cast(property);
				val = PropertyUtilities.getSingle(nodeFormat, mutableProp);
			}
			// A null from either source is treated as unset and replaced by the caller's default.
			if (val == null) {
				val = defaultVal;
			}
			return val;
		}

		@Override
		public <V> boolean canSet(XProperty<? super ItemDescriptorFormat, V> property) {
			return actual().canSet(property);
		}

		/**
		 * Writes only ever reach the wrapped format; the node format is never modified through the
		 * overlay.
		 */
		@Override
		public <V> void set(XProperty<? super ItemDescriptorFormat, V> property, V value) {
			actual().set(property, value);
		}

		@Override
		public void setOwner(QInternalHasSecondarySizeInfo owner) {
			super.setOwner(owner);
			actual().setOwner(owner);
		}

		@Override
		public ItemDescriptorFormat clone() {
			throw new RuntimeException("Clone not supported");
		}

		@Override
		public boolean addListener(IListener listener) {
			if (listener instanceof Mutable.Listener) {
				Mutable.Listener l = new Wrapper((Mutable.Listener) listener);
				boolean succeed1 = nodeFormat.addListener(l);
				boolean succeed2 = actual().addListener(listener);
				return succeed1 || succeed2;
			} 
			return false;
		}
		
		@Override
		public boolean removeListener(IListener listener) {
			// A new Wrapper is built here, and removal from the node format still works because
			// Wrapper equality compares the enclosing overlay and the wrapped listener, not
			// identity.
			if (listener instanceof Mutable.Listener) {
				Mutable.Listener l = new Wrapper((Mutable.Listener) listener);
				boolean succeed = nodeFormat.removeListener(l);
				// The call comes before the || so the wrapped format's removal always runs, even
				// when the node format removal already succeeded.
				succeed = actual().removeListener(listener) || succeed;
				return succeed;
			} 
			return false;
		}
		
		private class Wrapper implements Mutable.Listener {

			Mutable.Listener wrapped;

			Wrapper(IPropertyObject.Mutable.Listener wrapped) {
				this.wrapped = wrapped;
			}

			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
					V oldValue, V newValue) {
				// Only changes to properties that apply to item descriptor formats are forwarded,
				// and they are reported with this overlay as the changed object.
				if (property.getTargetClass().isAssignableFrom(QItemDescriptorFormat.class)) {
					wrapped.propertyDidChange((T) Indirect.this, property, oldValue, newValue);
				}
			}

			@Override
			public int hashCode() {
				// Hashes only the wrapped listener; this stays consistent with equals because
				// equal wrappers always share that listener.
				final int prime = 31;
				int result = 1;
				result = prime * result + ((wrapped == null) ? 0 : wrapped.hashCode());
				return result;
			}

			public Indirect getIndirect() {
				return Indirect.this;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				Wrapper other = (Wrapper) obj;
				// Wrappers around the same listener but created by different overlays are not
				// equal, so each overlay removes only its own registration.
				if (!getIndirect().equals(other.getIndirect()))
					return false;
				if (wrapped == null) {
					if (other.wrapped != null)
						return false;
				} else if (!wrapped.equals(other.wrapped))
					return false;
				return true;
			}
		}
	}

    /**
     * Shared factory instance.
     */
    public static Factory  cFactory = new Factory();

    /**
     * Owning object, or null when unowned; then canSet allows every write and set notifies no one.
     * Transient, so it is not serialized, and clone resets it.
     */
    private transient QInternalHasSecondarySizeInfo parent;
    /**
     * Cached line style; null means it is rebuilt on the next getSecondaryLineStyle.
     */
    protected transient SpreadsheetLineStyle lineStyle;

    @Override
    public void setOwner(final QInternalHasSecondarySizeInfo newCategoryFormat) {
        // The field is assigned inside the set callback of a ValueChange built with the old and
        // new owner, and post() triggers it, so the owner change goes through the change mechanism
        // rather than a bare field write.
        new ValueChange<QInternalHasSecondarySizeInfo>(parent, newCategoryFormat) {
            @Override
            protected void set(QInternalHasSecondarySizeInfo value) {
                parent = value;
            }
        }.post();
    }

    @Override
    public int getSecondaryHeight() {
        return get(QLevelFormat.secondaryHeight, QInternalLevelFormat.cDefaultHeight);
    }

    @Override
    public int getSecondaryWidth() {
        return get(QLevelFormat.secondaryWidth, QInternalLevelFormat.cDefaultWidth);
    }

    @Override
    public int getIndent() {
        return 0;
    }

    @Override
    public void setIndent(int indent) {
    }
    
    /**
     * Returns the value unchanged for scale 1.0 or null. Secondary width and height are multiplied
     * and rounded to the nearest int; other properties go to Format.scaleValue. For example, a
     * width of 33 at scale 0.5 gives 16.5, rounded to 17; writing 17 back through a Scaled view
     * divides by 0.5 and stores 34, so a round trip can drift by one.
     */
    public static <V> V scaleValue(V value, XProperty<?, V> prop, double scale) {
    	if (scale == 1.0 || value == null) {
    		return value;
    	}
    	// Properties are matched by identity with the property constants.
    	if (prop == QLevelFormat.secondaryWidth) {
			return prop.cast((int) Math.round(QLevelFormat.secondaryWidth.cast(value) * scale));
   		} else if (prop == QLevelFormat.secondaryHeight) {
			return prop.cast((int) Math.round(QLevelFormat.secondaryHeight.cast(value) * scale));
		} else {
			return Format.scaleValue(value, prop, scale);
		}
    }
    
	/**
	 * The returned view reads and writes through this format, so changes made through either one
	 * are visible in both.
	 */
	public ItemDescriptorFormat getScaled(double scale) {
		Scaled prop = XPropertyObjectGenerator.cInstance.createPropertyObject(Scaled.class);
		prop.setup(this, scale);
		return prop;
	}
	
    /**
     * View of a format whose secondary sizes are scaled by a factor on read and unscaled on write.
     */
    public static class Scaled extends ItemDescriptorFormat {
    	ItemDescriptorFormat target;
    	double scale;
    	
    	void setup(ItemDescriptorFormat format, double scale) {
    		this.target = format;
    		this.scale = scale;
    	}
    	
    	/**
    	 * Scaling is applied after the target's lookup, so the default value is scaled too when
    	 * the target has no value.
    	 */
    	@Override
    	public <V> V get(XProperty<? super ItemDescriptorFormat, V> property, V defaultValue) {
    		return scaleValue(target.get(property, defaultValue), property, scale);
    	}    
    	
    	@Override
    	public <V> void set(XProperty<? super ItemDescriptorFormat, V> property, V value) {
    		// Values are unscaled before storing, so the target always holds unscaled sizes; scale
    		// must be nonzero for this division.
    		target.set(property, scaleValue(value, property, 1.0 / scale));
    	}
    	
    	@Override
    	protected void clearLineStyle() {
    		super.clearLineStyle();
    		target.clearLineStyle();
    	}
    	
    }

    /**
     * Writes five properties one at a time; each setter calls set, which notifies the owner, and
     * then clears the cached style, so the owner is notified five times. lineStyle must not be
     * null.
     */
    public void setSecondaryLineStyle(SpreadsheetLineStyle lineStyle) {
        setSecondaryLineColor(lineStyle.getColor());
        setSecondaryLinePattern(lineStyle.getLinePattern());
        setSecondaryLineIsDoubled(lineStyle.isDoubled());
        setSecondaryLineDoubleSpacing(lineStyle.getDoubleSpacing());
        setSecondaryLineThickness(lineStyle.getLineThickness());
    }

    @Override
    public SpreadsheetLineStyle getSecondaryLineStyle() {
        // Built lazily from the current properties on first use and cached until a line-style
        // setter clears it; the cast assumes FormatUtilities returns a SpreadsheetLineStyle.
        if (lineStyle == null) {
            lineStyle = (SpreadsheetLineStyle)FormatUtilities.getSecondaryLineStyle(this);
        }
        return lineStyle;
    }

    protected void clearLineStyle() {
        // The cache is cleared through a posted NotifyChange rather than a direct assignment.
        new NotifyChange() {
            protected void change() {
                lineStyle = null;
            }
        }.post();
    }

    public <V> boolean canSet(XProperty<? super ItemDescriptorFormat, V> property) {
        // Only the owner's permission is checked; the property itself does not affect the answer.
        if ((parent != null) && !parent.canSetDescriptorFormat()) {
            return false;
        }
        return true;
    }

    @Override
    public <V> void set(XProperty<? super ItemDescriptorFormat, V> property, V value) {
        super.set(property, value);

        if (parent != null) {
            parent.notifyLevelChanged();
        }
    }


    @Override
    public QInternalItemDescriptorFormat createOverlayedFormat(QHasNodeFormat.SingleMutable nodeFormat) {
        // Binds this format as the source of explicit values; nodeFormat must be a NodeFormatInfo
        // or the cast throws ClassCastException.
        Indirect prop = XPropertyObjectGenerator.cInstance.createPropertyObject(Indirect.class);
        prop.setup(this, (NodeFormatInfo) nodeFormat);
        return prop;
    }
    
    @Override
    public ItemDescriptorFormat clone() {
    	// The copy has no owner, so its edits do not notify the original's owner and are not
    	// restricted by it.
    	ItemDescriptorFormat clone = (ItemDescriptorFormat)super.clone();
    	clone.parent = null;
    	return clone;
    }

    @Override
    public String getFontFace() {
        return get(fontFace);
    }

    @Override
    public float getFontSize() {
        // An unset font size reads as 11.0f.
        return get(fontSize, 11.0f);
    }

    @Override
    public boolean isFontBold() {
        return get(fontBold, false);
    }

    @Override
    public boolean isFontItalic() {
        return get(fontItalic, false);
    }

    @Override
    public boolean isFontStrikethrough() {
        return get(fontStrikethrough, false);
    }

    @Override
    public boolean isFontUnderline() {
        return get(fontUnderline, false);
    }

    @Override
    public SubxPaint getBackgroundColor() {
        // An unset background reads as white.
        return get(backgroundColor, SubxColor.WHITE);
    }

    /**
     * Background may be a gradient but may not be empty.
     */
    public boolean allowGradientFill() {
        return true;
    }

    public boolean allowNoFill() {
        return false;
    }

    @Override
    public boolean canSetFontBold() {
        return canSet(fontBold);
    }

    @Override
    public boolean canSetFontFace() {
        return canSet(fontFace);
    }

    @Override
    public boolean canSetFontItalic() {
        return canSet(fontItalic);
    }

    @Override
    public boolean canSetFontSize() {
        return canSet(fontSize);
    }

    @Override
    public boolean canSetFontStrikethrough() {
        return canSet(fontStrikethrough);
    }

    @Override
    public boolean canSetFontUnderline() {
        return canSet(fontUnderline);
    }

    @Override
    public void setFontBold(boolean bold) {
        set(fontBold, bold);
    }

    @Override
    public void setFontFace(String name) {
        set(fontFace, name);
    }

    @Override
    public void setFontItalic(boolean italic) {
        set(fontItalic, italic);
    }

    @Override
    public void setFontSize(float size) {
        set(fontSize, size);
    }

    @Override
    public void setFontStrikethrough(boolean strikethrough) {
        set(fontStrikethrough, strikethrough);
    }

    @Override
    public void setFontUnderline(boolean underline) {
        set(fontUnderline, underline);
    }

    @Override
    public boolean canSetBackgroundColor() {
        return canSet(backgroundColor);
    }

    @Override
    public void setBackgroundColor(SubxPaint color) {
        set(backgroundColor, color);
    }


    @Override
    public boolean canSetForegroundColor() {
        return canSet(foregroundColor);
    }


    @Override
    public void setForegroundColor(Color color) {
        set(foregroundColor, color);
    }

    @Override
    public boolean canSetHorizontalAlignment() {
        return canSet(horizontalAlignment);
    }


    @Override
    public boolean canSetVerticalAlignment() {
        return canSet(verticalAlignment);
    }


    @Override
    public void setHorizontalAlignment(Alignment.HorizontalAlignment align) {
        set(horizontalAlignment, align);
    }


    @Override
    public void setVerticalAlignment(Alignment.VerticalAlignment align) {
        set(verticalAlignment, align);
    }


    @Override
    public Color getSecondaryLineColor() {
        // Unset secondary line defaults: gray colour, no doubling, spacing 0, thickness 1.
        return get(secondaryLineColor, Color.gray);
    }


    @Override
    public int getSecondaryLineDoubleSpacing() {
        return get(secondaryLineDoubleSpacing, 0);
    }


    @Override
    public boolean getSecondaryLineIsDoubled() {
        return get(secondaryLineIsDoubled, false);
    }


    @Override
    public XLineStyle.LinePattern getSecondaryLinePattern() {
        return get(secondaryLinePattern);
    }


    @Override
    public int getSecondaryLineThickness() {
        return get(secondaryLineThickness, 1);
    }


    @Override
    public boolean canSetIndent() {
        return false;
    }


    @Override
    public boolean canSetSecondaryHeight() {
        return canSet(secondaryHeight);
    }


    @Override
    public boolean canSetSecondaryLineColor() {
        return canSet(secondaryLineColor);
    }


    @Override
    public boolean canSetSecondaryLineDoubleSpacing() {
        return canSet(secondaryLineDoubleSpacing);
    }


    @Override
    public boolean canSetSecondaryLineIsDoubled() {
        return canSet(secondaryLineIsDoubled);
    }


    @Override
    public boolean canSetSecondaryLinePattern() {
        return canSet(secondaryLinePattern);
    }


    @Override
    public boolean canSetSecondaryLineThickness() {
        return canSet(secondaryLineThickness);
    }


    @Override
    public boolean canSetSecondaryWidth() {
        return canSet(secondaryWidth);
    }


    @Override
    public void setSecondaryHeight(int height) {
        set(secondaryHeight, height);
    }


    @Override
    public void setSecondaryLineColor(Color color) {
        set(secondaryLineColor, color);
        // Clears the cache after storing, so the next getSecondaryLineStyle reflects the new
        // colour; the other line setters below follow the same order.
        clearLineStyle();
    }


    @Override
    public void setSecondaryLineDoubleSpacing(int doubleSpacing) {
        set(secondaryLineDoubleSpacing, doubleSpacing);
        clearLineStyle();
    }


    @Override
    public void setSecondaryLineIsDoubled(boolean isDoubled) {
        set(secondaryLineIsDoubled, isDoubled);
        clearLineStyle();
    }


    @Override
    public void setSecondaryLinePattern(XLineStyle.LinePattern linePattern) {
        set(secondaryLinePattern, linePattern);
        clearLineStyle();
    }


    @Override
    public void setSecondaryLineThickness(int thickness) {
        set(secondaryLineThickness, thickness);
        clearLineStyle();
    }


    /**
     * The parameter shadows the inherited secondaryWidth property constant, so the constant is
     * named through QLevelFormat.
     */
    @Override
    public void setSecondaryWidth(int secondaryWidth) {
        set(QLevelFormat.secondaryWidth, secondaryWidth);
    }

}
