/*
 * Gives line point decorations one of three fixed sizes, each pairing an integer size with a
 * localized label, and lets a decoration be derived at another size.
 */
package com.dornelix.canvas.core.api.line;

public interface IHasDecorationSize extends ILinePointDecoration {
	enum DecorationSize {
		/**
		 * Sizes rise by 4, from 7 to 15. Labels are fetched from Messages once, when the enum
		 * class is initialized.
		 */
		Small(7, Messages.getString("LinePointDecoration_SizeLabel1")), Medium(11,
				Messages.getString("LinePointDecoration_SizeLabel2")), Large(15,
						Messages.getString("LinePointDecoration_SizeLabel3"));

		private DecorationSize(int size, String label) {
			this.size = size;
			this.label = label;
		}

		/**
		 * Returns the localized label rather than the constant name; use name() when the constant
		 * itself is needed.
		 */
		@Override
		public String toString() {
			return label;
		}

		public int getSize() {
			return size;
		}

		private int size;

		private String label;
	}

	public DecorationSize getSize();

	public IHasDecorationSize deriveDecoration(DecorationSize size);
}
