/*
 * Adds number-format operations to a selection. Each operation delegates to a static helper that
 * takes any object and adapts it to IHasNumberFormat.Mutable. When that adaptation fails, the
 * helpers do nothing or return false or null instead of throwing. Formats built from a locale take
 * it from the projection owner when the object is a QProjectionRange, and otherwise use the JVM
 * default locale.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.scripting.core.sapi.HasNumberFormat;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;

import java.util.Locale;

/**
 * Base class for objects that may have a number format -- that is,
 * asking for a number format may or may not result in an instance 
 * actually having a number format.
 */
public abstract class AbstractNumberFormattableSelection extends ProjectedViewSelectionImpl
        implements HasNumberFormat {
    /**
     * Because the helpers are public and static, they can be applied to any object, not only to
     * this class's target.
     */
    public static class Utilities {
        /**
         * For a QProjectionRange, the locale is the one returned by its projection's owner; any
         * other object gets Locale.getDefault().
         */
        private static Locale getLocale (Object object) {
            if (object instanceof QProjectionRange) {
                QProjectionRange range = (QProjectionRange)object;
                return range.getProjection().getOwner().getLocale();
            }
            return Locale.getDefault();
        }

        /**
         * Returns false both when the object has no mutable number-format support and when that
         * support declines, so callers cannot tell these two cases apart.
         */
        public static boolean canSetNumberFormat (Object object) {
            IHasNumberFormat.Mutable hnf = AdaptableUtilities.getInterface(object, IHasNumberFormat.Mutable.class);
            if (hnf != null && hnf.canSetNumberFormat()) {
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * This does not consult canSetNumberFormat. An object without mutable support is silently
         * left unchanged.
         */
        public static void setNumberFormatString (Object object, String newString) {
            IHasNumberFormat.Mutable hnf = AdaptableUtilities.getInterface(object, IHasNumberFormat.Mutable.class);

            if (hnf != null) {
                hnf.setNumberFormat(XStandardNumberFormat.cFactory.getNumberFormat(newString, getLocale(object)));
            }
        }

        /**
         * Returns null both when the object has no format support and when its format is not an
         * XStandardNumberFormat.
         */
        public static String getNumberFormatString (Object object) {
            IHasNumberFormat.Mutable hnf = AdaptableUtilities.getInterface(object, IHasNumberFormat.Mutable.class);
            if (hnf != null) {
                INumberFormat format = hnf.getNumberFormat();
                if (format instanceof XStandardNumberFormat) {
                    return ((XStandardNumberFormat)format).getFormatString();
                }
            }
            return null;
        }

        public static void setToPercentNumberFormat (Object object) {
            // Goes through the string setter, so the percent format is built with the same locale
            // lookup as any other format string.
            setNumberFormatString(object, "0.00%");
        }
            
        /**
         * The format comes from NumberFormatManager by locale, not from a format string.
         * getNumberFormatString returns a string afterwards only if this format is an
         * XStandardNumberFormat.
         */
        public static void setToCurrencyNumberFormat (Object object) {
            IHasNumberFormat.Mutable hnf = AdaptableUtilities.getInterface(object, IHasNumberFormat.Mutable.class);
            if (hnf != null) {
                hnf.setNumberFormat(NumberFormatManager.getInstance().getCurrencyStyle(getLocale(object)));
            }
        }
        
        public static void setToAccountingNumberFormat (Object object) {
            IHasNumberFormat.Mutable hnf = AdaptableUtilities.getInterface(object, IHasNumberFormat.Mutable.class);
            if (hnf != null) {
                hnf.setNumberFormat(NumberFormatManager.getInstance().getAccountingStyle(getLocale(object)));
            }
        }
    }
    
	/**
	 * Each instance method passes the current getTargetObject() to the matching helper.
	 */
	public boolean canSetNumberFormat () {
	    return Utilities.canSetNumberFormat(getTargetObject());
	}

	public void setNumberFormatString (String newString) {
	    Utilities.setNumberFormatString(getTargetObject(), newString);
	}

	public String getNumberFormatString () {
	    return Utilities.getNumberFormatString(getTargetObject());
	}

	public void setToPercentNumberFormat () {
	    Utilities.setToPercentNumberFormat(getTargetObject());
	}
	        
	public void setToCurrencyNumberFormat () {
	    Utilities.setToCurrencyNumberFormat(getTargetObject());
	}
	
	public void setToAccountingNumberFormat () {
	    Utilities.setToAccountingNumberFormat(getTargetObject());
	}
}
