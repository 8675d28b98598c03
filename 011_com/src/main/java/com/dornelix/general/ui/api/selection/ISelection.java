package com.dornelix.general.ui.api.selection;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.adaptable.SubxAdaptableObject;

import java.util.Set;

public interface ISelection extends IAdaptable {

	/**
	 * Answer <code>true</code> if this selection contains nothing.
	 *
	 * @return <code>true</code> if this selection does not contain anything
	 */
	public boolean isEmpty();

    /**
     * Answer a description of myself (for status text display).
     */
    public String getDescription();

    public void makeCurrent();

    public static final class Empty extends SubxAdaptableObject implements ISelection {

        /**
         * May be null; makeCurrent() then does nothing.
         */
        ISelectionManager manager;

        public Empty(ISelectionManager manager) {
            this.manager = manager;
        }

		public boolean isEmpty() {
			return true;
		}

		public void makeCurrent() {
            // Lets an Empty exist without a manager.
            if (this.manager != null) {
                this.manager.setCurrentSelection(this);
            }
        }

        public String getDescription() {
            return "";
        }

    }

	/**
	 * Partial implementation that forwards to a target {@code ISelection}.
	 */
	public static abstract class Wrapper implements ISelection {

		/**
		 * Every method forwards here; subclasses override only the behaviour they change.
		 */
		protected final ISelection wrapped;

		/**
		 * wrapped must be non-null, since every method dereferences it.
		 */
		public Wrapper(ISelection wrapped) {
			this.wrapped = wrapped;
		}

		public <T> T getInterface(Class<T> cls) {
			return wrapped.getInterface(cls);
		}

		public Set<Class<?>> getAllInterfaces() {
			return wrapped.getAllInterfaces();
		}

		public void makeCurrent() {
			wrapped.makeCurrent();
		}

		public boolean isEmpty() {
			return wrapped.isEmpty();
		}

		public String getDescription() {
			return wrapped.getDescription();
		}

	}

}
