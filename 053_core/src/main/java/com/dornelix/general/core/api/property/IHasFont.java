/*
 * Declares face, size and four style flags as XProperty constants named after the bean methods
 * below, so generic code reaching a property through XProperty lands on these methods. The plain
 * getters may throw MultipleValueException when the object stands for several that differ. Single
 * redeclares them without the throw, Mutable adds canSet and set pairs with listeners, and
 * SingleMutable joins both.
 */
package com.dornelix.general.core.api.property;

/**
 * An object with a font: face, size and styles. Getters throw MultipleValueException when the
 * object stands for several objects that differ.
 */
public interface IHasFont extends IPropertyObject
{
	XProperty<IHasFont, String> fontFace = XProperty.cFactory.create( IHasFont.class, "fontFace", String.class );

	/**
	 * Float is the boxed form of the float that getFontSize returns and setFontSize takes.
	 */
	XProperty<IHasFont, Float> fontSize = XProperty.cFactory.create( IHasFont.class, "fontSize", Float.class );

	/**
	 * Each style flag is its own Boolean property, so each can be set, or differ across several
	 * objects, independently of the others.
	 */
	XProperty<IHasFont, Boolean> fontBold = XProperty.cFactory.create( IHasFont.class, "fontBold", Boolean.class );

	XProperty<IHasFont, Boolean> fontItalic = XProperty.cFactory.create( IHasFont.class, "fontItalic", Boolean.class );

	XProperty<IHasFont, Boolean> fontUnderline = XProperty.cFactory.create( IHasFont.class, "fontUnderline", Boolean.class );

	XProperty<IHasFont, Boolean> fontStrikethrough = XProperty.cFactory.create( IHasFont.class, "fontStrikethrough", Boolean.class );

	String getFontFace() throws MultipleValueException;

	float getFontSize() throws MultipleValueException;

	boolean isFontBold() throws MultipleValueException;

	boolean isFontItalic() throws MultipleValueException;

	boolean isFontUnderline() throws MultipleValueException;

	boolean isFontStrikethrough() throws MultipleValueException;

	interface Single extends IHasFont, IPropertyObject.Single
	{
		String getFontFace();

		float getFontSize();

		boolean isFontBold();

		boolean isFontItalic();

		boolean isFontUnderline();

		boolean isFontStrikethrough();
	}

	interface Mutable extends IHasFont, IPropertyObject.Mutable
	{
		boolean canSetFontFace();

		void setFontFace( String face );

		boolean canSetFontSize();

		void setFontSize( float size );

		boolean canSetFontBold();

		void setFontBold( boolean bold );

		boolean canSetFontItalic();

		void setFontItalic( boolean italic );

		boolean canSetFontUnderline();

		void setFontUnderline( boolean underline );

		boolean canSetFontStrikethrough();

		void setFontStrikethrough( boolean strikethrough );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
