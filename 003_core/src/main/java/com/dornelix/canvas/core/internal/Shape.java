/*
 * Implements a canvas object whose outline, handles, text area and painting come from a pluggable
 * IShapeType, while the object itself holds the fill paint, border line style, text alignment, a
 * background image source and an optional styled text document. Text lives in an XDocumentManager
 * created lazily from the canvas. Text and font edits clone the editor document, change the clone,
 * install it again through _setTextDocument, then fire a property change. Most setters assign
 * their field inside a posted ValueChange and then call notifyPropertyChanged. XML persistence
 * maps each field to a tag, and older tags are converted or renamed while content is read.
 */
package com.dornelix.canvas.core.internal;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.AbstractBoundedCanvasObject;
import com.dornelix.canvas.core.iapi.Canvas;
import com.dornelix.canvas.core.iapi.XHasImage;
import com.dornelix.canvas.core.iapi.XInternalShape;
import com.dornelix.canvas.core.iapi.line.ShapePoint;
import com.dornelix.canvas.core.internal.shape.RectangleShape;
import com.dornelix.canvas.core.internal.shape.ShapeTypeRegistry;
import com.dornelix.canvas.core.internal.xml.CanvasMemberFormatAdapter;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasFontActions;
import com.dornelix.general.core.api.property.IHasForeground;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.Alignment.HorizontalAlignment;
import com.dornelix.general.core.api.value.Alignment.VerticalAlignment;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.document.SimpleDocumentManager;
import com.dornelix.general.core.iapi.document.StyledDocumentHelper;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.property.IHasBindableProperties;
import com.dornelix.general.core.iapi.style.DrawLineStyle;
import com.dornelix.general.core.iapi.style.FillStyleAdapter;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.text.XMLDocumentTag;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleConstants.ParagraphConstants;

public class Shape
	 extends AbstractBoundedCanvasObject
	 implements
		 XInternalShape,
		 XHasImage,
		 IFormatOwner,
		 IHasFontActions,
		 IHasSilentProperties {

	// Canvas object data and attributes
	protected HorizontalAlignment horizontalAlignment;
	/**
	 * Vertical placement of the text; unlike the horizontal alignment, syncTextAlignment never
	 * copies it into the document's paragraph attributes.
	 */
	protected VerticalAlignment verticalAlignment;
	/**
	 * Owned by this shape through setOwner and watched by propertyListener; each XML load and each
	 * clone replaces it with a different instance that gets the same owner and listener wiring.
	 */
	private BackgroundImageSource imageSource;
	/**
	 * Starts as white; a deprecated fill-style tag can set it to a wrapped color or to
	 * transparent.
	 */
	protected SubxPaint backgroundPaint;
	/**
	 * Never edited in place: the line setters derive a new style from it and swap the whole object
	 * in.
	 */
	protected XDrawLineStyle borderStyle;
	/**
	 * Supplies outline, handles, text bounds, painting and extra interfaces; every assignment is
	 * followed by setShape so the type points back at the shape that owns it.
	 */
	private IShapeType type;
	/**
	 * Null until text is first needed, and a null manager means the shape has no text; getText
	 * then returns null and the font getters return their no-document defaults.
	 */
	private transient XDocumentManager documentManager;
	/**
	 * Transient like the manager; createListeners builds it again for each instance, including
	 * clones.
	 */
	private transient XDocumentManager.Listener documentListener;

	/**
	 * Registered on imageSource so that image changes re-notify the shape.
	 */
	private transient IPropertyObject.Mutable.Listener propertyListener;

	/**
	 * Holds the shape type's ID string, which setXMLTagValue resolves through ShapeTypeRegistry.
	 */
	private static final XMLTag cShapeTag = new XMLStringTag("shape-type");
	private static final XMLTag cImageSourceTag =
		 XMLObjectTag.createObjectTag("image-src", BackgroundImageSource.class);
	/**
	 * The default Center matches the value the constructor assigns.
	 */
	private static final XMLTag cHorizontalAlignmentTag =
		 XMLEnumTag.create(
			 "horizontal-align",
			 HorizontalAlignment.class,
			 HorizontalAlignment.Center);
	private static final XMLTag cVerticalAlignmentTag =
		 XMLEnumTag.create(
			 "vertical-align",
			 VerticalAlignment.class,
			 VerticalAlignment.Middle);
	private static final XMLTag cBackgroundPaintTag =
		 new XMLPaintTag("background-color");

	private static final XMLTag cBorderStyleTag = XMLObjectTag.createObjectTag("border-style", DrawLineStyle.class);
	/**
	 * Written only when the editor document has text, because getXMLTagValue returns null for an
	 * empty one.
	 */
	private static final XMLTag cDocumentTag = new XMLDocumentTag("content");

	// tags from older version
	private static final XMLTag cFillStyleTag =
		 XMLObjectTag.createOpaqueObjectTag("fillStyle").deprecate();
	/**
	 * Content in this old form is read as a DrawLineStyle and renamed to border-style by
	 * resolveNameForTag.
	 */
	private static final XMLTag cDeprecatedLineStyleTag =
	XMLObjectTag.createObjectTag("lineStyle", DrawLineStyle.class).deprecate();
	private static final XMLTag cImageTag =
		 XMLObjectTag.createObjectTag("background-image", SubxImage.class).deprecate();
	/**
	 * Old shapeType content is redirected to the current shape-type tag by resolveNameForTag.
	 */
	private static final XMLTag cDeprecatedShapeTag = new XMLStringTag("shapeType").deprecate();
	/**
	 * Old format content is not stored; resolveNameForTag copies its two alignments onto the
	 * shape.
	 */
	private static final XMLTag cDeprecatedFormatTag =
		 XMLObjectTag.createObjectTag("format", CanvasMemberFormatAdapter.class).deprecate();

	/**
	 * Builds both listeners as inner objects bound to this instance through Shape.this, which is
	 * why clone calls it again: listeners copied from the original would keep reporting on the
	 * original shape.
	 */
	protected void createListeners() {
		documentListener = new XDocumentManager.Listener() {
			public void documentChanged(
				 XDocumentManager sender,
				 SubxStyledDocument document) {
				// The previous text is no longer available once the document has changed, so the
				// change is reported with a null old value.
				notifyPropertyChanged(
					 Shape.this,
					 XTextObject.text,
					(String)null,
					getText());
			}
		};
		propertyListener = new IPropertyObject.Mutable.ListenerAdapter() {

			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T,V> property, V oldValue, V newValue) {
				// Other image-source properties are ignored; only the image itself or its type
				// cause a general property change.
				if (property == IHasBackgroundImage.backgroundImage || property == IHasBackgroundImage.imageType) {
					notifyPropertyChanged();
				}
			}
		};
	}

	/**
	 * Shapes made without an explicit type start as rectangles.
	 */
	public Shape() {
		this(new RectangleShape());
	}

	/**
	 * Binds the type first, then creates the listeners, because propertyListener must exist before
	 * it is added to the new image source. Defaults are a solid black 1-pixel border, white fill
	 * and centred text.
	 */
	public Shape(final IShapeType type) {
		this.type = type;
		this.type.setShape(this);
		createListeners();
		imageSource = new BackgroundImageSource();
		imageSource.setOwner(this);
		imageSource.addListener(propertyListener);
		borderStyle =
			 new DrawLineStyle(
				 XLineStyle.LinePattern.cSolid,
				 1,
				 Color.BLACK);
		backgroundPaint = SubxColor.WHITE;
		horizontalAlignment = HorizontalAlignment.Center;
		verticalAlignment = VerticalAlignment.Middle;
	}

	public IShapeType getShapeType() {
		return type;
	}

	/**
	 * Unlike _setShapeType, this also lets the new type initialise the shape and refits the bounds
	 * to the type's proportions, so XML loading, which calls _setShapeType directly, keeps the
	 * bounds stored in the file.
	 */
	public void setShapeType(final IShapeType type) {
        assertCanLayout();
		_setShapeType(type);
		type.initShape(this);
		// The type's default size, centred on the origin, is passed together with the current
		// bounds to the geometry helper, and the result becomes the new object bounds.
		SubxDimension d = type.getDefaultSize();
		SubxRectangle bounds = getObjectBounds();
		bounds =
			 GeometryUtilities.largestProportionalRectangleInside(new SubxRectangle(-d.getWidth() / 2, -d.getHeight() / 2, d.getWidth(), d.getHeight()), bounds);
		_setObjectBounds(bounds);
	}

	/**
	 * Captures the old type before the ValueChange runs so the notification can report it; a null
	 * value fails immediately, before any state changes.
	 */
	protected void _setShapeType(final IShapeType value) {
		final IShapeType old = this.type;
        if (value == null) {
            throw new NullPointerException("Can't set null shape type");
        }
		new ValueChange<IShapeType>(type, value) {
			protected void set(IShapeType value) {
				Shape.this.type = value;
			}
		}.post();
        // Binds the new type to this shape after the assignment so its outline and handles work
        // against this object.
        value.setShape(this);
        notifyPropertyChanged(this, XShape.shapeType, old, value);
	}

	/**
	 * Tests in object coordinates; canvasContains tests the same outline after mapping it into
	 * canvas coordinates.
	 */
	public boolean objectContains(SubxPoint point) {
		return type.getObjectOutline().contains(point);
	}

	public List<IHandle> getIntrinsicHandles() {
		return type.getHandles();
	}

	public ISubxShape getCanvasOutline() {
		return getToCanvasTransform().createTransformedShape(
			 type.getObjectOutline());
	}

	public boolean canvasContains(SubxPoint point) {
		return getCanvasOutline().contains(point);
	}

	/**
	 * Ignores both the point and the line and always anchors to the shape as a whole.
	 */
	public XLinePoint getObjectAnchor(SubxPoint shapePoint, XLine line) {
		return new ShapePoint(this);
	}

	/**
	 * The aspect ratio is locked if either the base object's setting or the shape type asks for
	 * it.
	 */
	public boolean isConstrainAspectRatio() {
		return super.isConstrainAspectRatio()
			 || type.isAspectRatioConstrained();
	}

	/**
	 * A shape type that always constrains the ratio makes the setting read-only.
	 */
	public boolean canSetConstrainAspectRatio() {
		return super.canSetConstrainAspectRatio()
			 && !type.isAspectRatioConstrained();
	}

	public void appendDescription(StringBuffer buffer, int indent) {
		super.appendDescription(buffer, indent);
		buffer.append(" - " + type.getClass().getSimpleName());
	}

	/**
	 * Creates the manager on first use from the canvas, so a canvas must be attached by then;
	 * unlike prepareNewDocument it applies no default text attributes.
	 */
	public XDocumentManager getDocumentManager() {
		if (documentManager == null) {
			documentManager = getCanvas().createDocumentManager();
			documentManager.addListener(documentListener);
		}
		return documentManager;
	}

	public SubxRectangle getTextBounds() {
		return type.getTextBounds();
	}

	/**
	 * Returns a copy, so a caller's edits change nothing until the copy is passed back to
	 * setTextDocument.
	 */
	public SubxStyledDocument getTextDocument() {
		if (this.documentManager == null) {
			prepareNewDocument();
		}
		return this.documentManager.getEditorDocument().clone();
	}

    public boolean canSetText() {
        return canLayout();
    }

	/**
	 * Used when text is first needed: installs a fresh manager, applies the preferred default font
	 * attributes to its document, then applies the current horizontal alignment.
	 */
	private void prepareNewDocument() {
		this.setDocumentManager(getCanvas().createDocumentManager());
		AttributeSet set = getDefaultTextAttributes();
		SubxStyledDocument textDoc = this.documentManager.getEditorDocument();
		StyledDocumentHelper.applyAttributesToDocument(textDoc, set);
		syncTextAlignment();
	}

	/**
	 * Records the old text from a snapshot before the swap so the notification can carry both old
	 * and new strings; the old text stays null if no manager existed yet.
	 */
	public void setTextDocument(final SubxStyledDocument doc) {
        assertCanLayout();
		final SubxStyledDocument oldValue = this.documentManager != null ? this.documentManager.getEditorDocument().clone() : null;
		String oldText = null;
		if (oldValue != null) {
			try {
				oldText = oldValue.getText(0, oldValue.getLength());
			}
			catch (BadLocationException ex) {
			}
		}
		// A new manager is created only for a non-null document; a null document with no manager
		// leaves the shape without text.
		if (doc != null) {
			if (this.documentManager == null) {
				this.setDocumentManager(getCanvas().createDocumentManager());
			}
		}
		_setTextDocument(doc);
		notifyPropertyChanged(this, XTextObject.text, oldText, getText());
	}

	/**
	 * A null document is stored as a new empty document, so the manager never holds null.
	 * Without a manager, a null document leaves the shape without text.
	 */
	protected void _setTextDocument(final SubxStyledDocument doc) {
		if (doc == null && this.documentManager == null) {
			return;
		}
		final SubxStyledDocument oldValue = this.documentManager.getEditorDocument().clone();
		// The old value is a clone taken before the swap, so it keeps the earlier content after
		// setSourceDocument replaces the live document.
		new ValueChange<SubxStyledDocument>(oldValue, doc) {
			protected void set(SubxStyledDocument value) {
				if (value != null) {
					Shape.this.documentManager.setSourceDocument(value);
				}
				else {
					Shape.this.documentManager.setSourceDocument(
						 new SubxStyledDocument());
				}
				
			}
		}.post();
	}

	/**
	 * Moves the current editor document into the new manager as its source document and moves the
	 * document listener across, so text survives a manager change. Passing null detaches the
	 * listener and drops the manager.
	 */
	public void setDocumentManager(final XDocumentManager newManager) {
		new ValueChange<XDocumentManager>(this.documentManager, newManager) {
			protected void set(XDocumentManager value) {
				SubxStyledDocument old = null;
				if (Shape.this.documentManager != null) {
					// The old manager's document is read before its listener is removed and the
					// field is replaced.
					old = Shape.this.documentManager.getEditorDocument();
					Shape.this.documentManager.removeListener(documentListener);
				}
				Shape.this.documentManager = value;
				if (documentManager != null) {
					if (old != null) {
						Shape.this.documentManager.setSourceDocument(old);
					}
					Shape.this.documentManager.addListener(documentListener);
				}
			}
		}.post();
		notifyPropertyChanged();
	}
/*
 * Replaces the whole text of the source document and
 * sends a notification to all the listeners
 */
	public void setText(String text) {
		assertCanLayout();
		String oldText = getText();
		if (this.documentManager == null) {
			prepareNewDocument();
		}
		try {
			SubxStyledDocument textDoc =
				 this.documentManager.getEditorDocument().clone();
			// Replaces the whole range with no attributes; for a document holding "abc" and the
			// text "xy" this calls replace(0, 3, "xy", null), leaving "xy".
			textDoc.replace(0, textDoc.getLength(), text, null);
			this._setTextDocument(textDoc);
		}
		catch (BadLocationException ex) {
			throw new RuntimeException("Bad location in text insert", ex);
		}
		notifyPropertyChanged(this, XTextObject.text, oldText, getText());
	}

	/**
	 * Reads the live editor document without cloning it; returns null when there is no manager or
	 * the read fails.
	 */
	public String getText() {
		String string = null;
		if (this.documentManager != null) {
			try {
				SubxStyledDocument textDoc =
					 this.documentManager.getEditorDocument();
				string = textDoc.getText(0, textDoc.getLength());

			}
			catch (BadLocationException ex) {
			}
		}
		return string;
	}

	/**
	 * Null until a document manager exists.
	 */
	public SubxStyledDocument getDisplayDocument() {
		return this.documentManager != null ? this.documentManager.getDisplayDocument() : null;

	}

	/**
	 * The text as shown (of the display document), or null while there is no text.
	 */
	public String getDisplayText() {
		final SubxStyledDocument doc = getDisplayDocument();
		try {
			return doc == null ? null : doc.getText(0, doc.getLength());
		}
		catch (BadLocationException ex) {
			return null;
		}
	}

    public boolean canSetBackgroundColor() {
        return canLayout();
    }

	public SubxPaint getBackgroundColor() {
		return backgroundPaint;
	}

	/**
	 * The notification carries the paint read before the ValueChange, not the field after it.
	 */
	public void setBackgroundColor(final SubxPaint newPaint) {
		assertCanLayout();
		final SubxPaint oldPaint = getBackgroundColor();
		new ValueChange<SubxPaint>(oldPaint, newPaint) {
			protected void set(SubxPaint value) {
				Shape.this.backgroundPaint = value;
			}
		}.post();
		notifyPropertyChanged(
			 this,
			 IHasBackground.backgroundColor,
			 oldPaint,
			 newPaint);
	}

	public boolean allowGradientFill() {
		return true;
	}
	public boolean allowNoFill() {
		return true;
	}

	public ISubxShape getObjectOutline() {
		return type.getObjectOutline();
	}

	/**
	 * Falls back to a localized generic name when no type is set.
	 */
	public String getType() {
		return type != null ? type.getName() : Messages.getString("Shape_TypeName");
	}

	/**
	 * True only when a manager exists and its editor document holds at least one character.
	 */
	protected boolean hasText() {
		if (this.documentManager != null
			 && this.documentManager.getEditorDocument().getLength() > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Font, size and foreground controls are enabled only when there is text to format and the
	 * shape can be laid out.
	 */
	protected boolean canSetFont() {
		if (hasText() && canSetFormat(null)) {
			return true;
		}
		return false;
	}
	public boolean canSetFontBold() {
		return canSetFont();
	}
	public boolean canSetFontFace() {
		return canSetFont();
	}
	public boolean canSetFontItalic() {
		return canSetFont();
	}
	public boolean canSetFontSize() {
		return canSetFont();
	}
	public boolean canSetFontStrikethrough() {
		return canSetFont();
	}
	public boolean canSetFontUnderline() {
		return canSetFont();
	}
	/**
	 * When the text uses more than one family, the helper returns a List and the method throws
	 * with the first entry so callers can still show one value.
	 */
	public String getFontFace() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.FontFamily);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return (String) value;
		}
		return null;
	}
	/**
	 * Returns 11 when a document exists but sets no size, and 0 when there is no document at all.
	 */
	public float getFontSize() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.Size);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return value != null
				 ? ((Number) value).floatValue()
				 : 11f;
		}
		return 0f;
	}
	/**
	 * An unset bold attribute reads as false; the italic, strikethrough and underline getters
	 * below follow the same pattern.
	 */
	public boolean isFontBold() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.Bold);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return value != null ? ((Boolean) value).booleanValue() : false;
		}
		return false;
	}
	public boolean isFontItalic() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.Italic);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return value != null ? ((Boolean) value).booleanValue() : false;
		}
		return false;
	}
	public boolean isFontStrikethrough() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.StrikeThrough);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return value != null ? ((Boolean) value).booleanValue() : false;
		}
		return false;
	}
	public boolean isFontUnderline() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.Underline);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return value != null ? ((Boolean) value).booleanValue() : false;
		}
		return false;
	}
	/**
	 * Applies the attributes to every character of a copy, then installs the copy through
	 * setTextDocument, which also fires the text change; getDocumentManager creates a manager
	 * first if none exists.
	 */
	protected void applyAttributes(SimpleAttributeSet attributes) {
		SubxStyledDocument doc =
			 this.getDocumentManager().getEditorDocument().clone();
		StyledDocumentHelper.applyAttributesToDocument(doc, attributes);
		this.setTextDocument(doc);
	}
	/**
	 * A mixed-value document reports a null old value; the other font setters below handle the old
	 * value the same way.
	 */
	public void setFontBold(boolean bold) {
		Boolean old;
		try {
			old = isFontBold();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.Bold, bold);
		applyAttributes(attributes);
		notifyPropertyChanged(this, IHasFont.fontBold, old, bold);
	}
	public void setFontFace(String face) {
		String old;
		try {
			old = getFontFace();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.FontFamily, face);
		applyAttributes(attributes);
		notifyPropertyChanged(this, IHasFont.fontFace, old, face);
	}
	public void setFontItalic(boolean italic) {
		Boolean old;
		try {
			old = isFontItalic();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.Italic, italic);
		applyAttributes(attributes);
		notifyPropertyChanged(this, IHasFont.fontItalic, old, italic);
	}
	/**
	 * The document stores whole sizes: 10.6 is stored as 11 and 10.4 as 10, while the notification
	 * reports the unrounded float.
	 */
	public void setFontSize(float size) {
		Float old;
		try {
			old = getFontSize();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.Size, new Integer(Math.round(size)));
		applyAttributes(attributes);
		notifyPropertyChanged(this, IHasFont.fontSize, old, size);
	}
	public void setFontStrikethrough(boolean strikethrough) {
		Boolean old;
		try {
			old = isFontStrikethrough();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.StrikeThrough, strikethrough);
		applyAttributes(attributes);
		notifyPropertyChanged(
			 this,
			 IHasFont.fontStrikethrough,
			 old,
			 strikethrough);
	}
	public void setFontUnderline(boolean underline) {
		Boolean old;
		try {
			old = isFontUnderline();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.Underline, underline);
		applyAttributes(attributes);
		notifyPropertyChanged(this, IHasFont.fontUnderline, old, underline);
	}
	public boolean canSetForegroundColor() {
		return canSetFont();
	}
	/**
	 * Uses the same mixed-value rule as the font getters; returns null without a document or when
	 * no color is set.
	 */
	public Color getForegroundColor() throws MultipleValueException {
		if (documentManager != null) {
			Object value =
				 StyledDocumentHelper.getDocumentStyle(
					 documentManager.getEditorDocument(),
					 StyleConstants.Foreground);
			if (value instanceof List) {
				throw new MultipleValueException(((List) value).get(0));
			}
			return (Color) value;
		}
		return null;
	}
	public void setForegroundColor(Color color) {
		Color old;
		try {
			old = getForegroundColor();
		}
		catch (MultipleValueException ex) {
			old = null;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(StyleConstants.Foreground, color);
		applyAttributes(attributes);
		notifyPropertyChanged(this, IHasForeground.foregroundColor, old, color);
	}
	/**
	 * All three line properties are editable whenever the format can be changed, text or not.
	 */
	public boolean canSetLineColor() {
		return canSetFormat(null);
	}
	public boolean canSetLinePattern() {
		return canSetFormat(null);
	}
	public boolean canSetLineThickness() {
		return canSetFormat(null);
	}
	public Color getLineColor() {
		return borderStyle.getColor();
	}
	public XLineStyle.LinePattern getLinePattern() {
		return borderStyle.getLinePattern();
	}
	public int getLineThickness() {
		return borderStyle.getLineThickness();
	}
	/**
	 * Only swaps the style inside a ValueChange; the public line setters send the property
	 * notifications.
	 */
	protected void setLineStyle(final XDrawLineStyle style) {
		new ValueChange<XDrawLineStyle>(borderStyle, style) {
			protected void set(XDrawLineStyle value) {
				Shape.this.borderStyle = value;
			}
		}.post();
	}
	/**
	 * The pattern and thickness setters below derive their style from the current border in the
	 * same way.
	 */
	public void setLineColor(Color color) {
		final Color old = getLineColor();
		setLineStyle(borderStyle.deriveLineStyle(color));
		notifyPropertyChanged(this, IHasLine.lineColor, old, color);
	}
	public void setLinePattern(final XLineStyle.LinePattern pattern) {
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

	/**
	 * Allows shrinking while the size is above 4. For mixed sizes the first value decides, so a
	 * document whose first run is 4 cannot shrink even if later runs are larger.
	 */
	public boolean canDecreaseFontSize() {
		if (!canSetFont())
			return false;

		try {
			if (getFontSize() > 4f)
				return true;
			else
				return false;
		}
		catch (MultipleValueException mve) {
			if (((Number) mve.getFirstValue()).intValue() > 4)
				return true;
			else
				return false;
		}
	}

	/**
	 * Allows growing while the size is below 500; for mixed sizes the first value decides, as in
	 * canDecreaseFontSize.
	 */
	public boolean canIncreaseFontSize() {
		if (!canSetFont())
			return false;

		try {
			if (getFontSize() < 500f)
				return true;
			else
				return false;
		}
		catch (MultipleValueException mve) {
			if (((Number) mve.getFirstValue()).intValue() < 500)
				return true;
			else
				return false;
		}
	}
	public void doDecreaseFontSize() {
		changeFontSize(false);
	}
	public void doIncreaseFontSize() {
		changeFontSize(true);
	}
	/**
	 * Changes every run between the document's start and end positions by one helper step, then
	 * installs the copy; does nothing when the shape has no document.
	 */
	public void changeFontSize(boolean larger) {
		if (documentManager != null) {
			SubxStyledDocument doc =
				 documentManager.getEditorDocument().clone();
			StyledDocumentHelper.changeFontSize(
				 doc,
				 doc.getStartPosition().getOffset(),
				 doc.getEndPosition().getOffset(),
				 larger);
			setTextDocument(doc);
			notifyPropertyChanged();
		}
	}
    
    public boolean canSetHorizontalAlignment() {
        return canSetFormat(null);
    }
    public boolean canSetVerticalAlignment() {
        return canSetFormat(null);
    }
    
	public HorizontalAlignment getHorizontalAlignment () {
		return horizontalAlignment;
	}
	public VerticalAlignment getVerticalAlignment () {
		return verticalAlignment;
	}
	/**
	 * syncTextAlignment runs inside the set callback, so the document's paragraph alignment
	 * follows whichever value the ValueChange assigns.
	 */
	public void setHorizontalAlignment (final HorizontalAlignment align) {
		final HorizontalAlignment oldValue = getHorizontalAlignment();
		new ValueChange<HorizontalAlignment>(getHorizontalAlignment(), align) {
			protected void set(HorizontalAlignment value) {
				horizontalAlignment = value;
				syncTextAlignment();
			}
		}.post();
		notifyPropertyChanged (
			this,
			IHasAlignment.horizontalAlignment,
			oldValue,
			align);
	}
	public void setVerticalAlignment (final VerticalAlignment align) {
		final VerticalAlignment old = getVerticalAlignment();;
		new ValueChange<VerticalAlignment>(getVerticalAlignment(), align) {
			protected void set(VerticalAlignment value) {
				verticalAlignment = value;
			}
		}.post();
		notifyPropertyChanged (
			this,
			IHasAlignment.verticalAlignment,
			old,
			align);
	}

	/**
	 * Maps Left and Right to their Swing paragraph constants and every other value to centre, then
	 * applies the result to the live editor document without cloning it; does nothing when there
	 * is no document.
	 */
	protected void syncTextAlignment() {
		if (documentManager != null) {
			SubxStyledDocument textDoc = this.documentManager.getEditorDocument();
			int alignment;
			switch (horizontalAlignment) {
			case Left:
				alignment = StyleConstants.ALIGN_LEFT;
				break;

			case Right:
				alignment = StyleConstants.ALIGN_RIGHT;
				break;

			default:
				alignment = StyleConstants.ALIGN_CENTER;
				break;
			}
			SimpleAttributeSet set = new SimpleAttributeSet();
			set.addAttribute(ParagraphConstants.Alignment, alignment);
			StyledDocumentHelper.applyAttributesToDocument(textDoc, set);
		}
	}

	/**
	 * Builds the initial text style from the preferred default font and color: bold and italic
	 * come from the font's style bits, and strikethrough and underline start off.
	 */
	protected AttributeSet getDefaultTextAttributes() {
		MutableAttributeSet set = new SimpleAttributeSet();
		Font font = FontPreferences.getDefaultFont();
		StyleConstants.setFontFamily(set, font.getFamily());
		StyleConstants.setFontSize(set, font.getSize());
		StyleConstants.setBold(set, (font.getStyle() & Font.BOLD) != 0);
		StyleConstants.setItalic(set, (font.getStyle() & Font.ITALIC) != 0);
		StyleConstants.setForeground(set, FontPreferences.getDefaultFontColor());
		StyleConstants.setStrikeThrough(set, false);
		StyleConstants.setUnderline(set, false);
		return set;
	}

    /**
     * Asks the shape type first, then the image source when its class fits the request, and only
     * then the base object, so the type's answer wins.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getInterface(Class<T> clazz) {
        T t = type.getInterface(clazz);
        if (t == null && clazz.isAssignableFrom(imageSource.getClass())) {
            t = clazz.cast(imageSource);
        }
        if (t != null) {
            return t;
        }
        return super.getInterface(clazz);
    }
    
    /**
     * The result combines the base object's interfaces with those of the shape type and the image
     * source, matching the lookup order in getInterface.
     */
    @Override
    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> set = super.getAllInterfaces();
        set.addAll(type.getAllInterfaces());
        set.addAll(AdaptableUtilities.defaultGetAllInterfaces(imageSource));
        return set;
    }
    
	/**
	 * Runs inside an XCloneContext begin/end pair so that a canvas cloned in the same operation
	 * can be found; end runs even when copying fails.
	 */
	public Shape clone() {
		XCloneContext.cInstance.begin();
		try {
			Shape clone =
				 (Shape) XCloneContext.cInstance.clone(this, (Shape) super.clone());
			// The shape type and image source are copied and rebound to the clone, since fields
			// shared with the original would point back at it.
			clone.type = type.copy();
			clone.type.setShape(clone);
			clone.imageSource = imageSource.clone();
			clone.imageSource.setOwner(clone);
			// Fresh listeners are needed because the inherited ones are bound to the original
			// instance.
			clone.createListeners();
			if (documentManager != null) {
				SubxStyledDocument doc = documentManager.getEditorDocument().clone();
				// Prefers the copy of this shape's canvas made in the same clone operation; when
				// there is none, a SimpleDocumentManager holds the copied document.
				Canvas clonedCanvas = (Canvas)XCloneContext.cInstance.getCloned(
					(Canvas)this.getCanvas(),
					true);
				if (clonedCanvas != null)
					clone.documentManager = clonedCanvas.createDocumentManager();
				else
					clone.documentManager = new SimpleDocumentManager();
				clone.documentManager.setSourceDocument(doc);
				clone.documentManager.addListener(clone.documentListener);
			}
			// Registered last, after the clone's own listener has been created.
			clone.imageSource.addListener(clone.propertyListener);
			return clone;
		}
		finally {
			XCloneContext.cInstance.end();
		}
	}
	/**
	 * Adds this class's tags to the list returned by the base object; the deprecated tags are
	 * found only through findDeprecatedTag.
	 */
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cShapeTag);
		tags.add(cImageSourceTag);
		tags.add(cHorizontalAlignmentTag);
		tags.add(cVerticalAlignmentTag);
		tags.add(cBackgroundPaintTag);
		tags.add(cBorderStyleTag);
		tags.add(cDocumentTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cShapeTag) {
			return this.type.getID();
		}
		else if (tag == cImageSourceTag) {
			return imageSource;
		}
		else if (tag == cHorizontalAlignmentTag) {
			return horizontalAlignment;
		}
		else if (tag == cVerticalAlignmentTag) {
			return verticalAlignment;
		}
		else if (tag == cBackgroundPaintTag) {
			return backgroundPaint;
		}
		else if (tag == cBorderStyleTag) {
			return borderStyle;
		}
		else if (tag == cDocumentTag) {
			// An empty document is reported as null, the same as having no document.
			return documentManager != null &&
				 documentManager.getEditorDocument().getLength() > 0 ?
				 documentManager.getEditorDocument() :
				 null;
		}
		else {
			return super.getXMLTagValue(tag);
		}
	}
	/**
	 * Assigns fields directly, without ValueChange or notifications, since it serves loading.
	 */
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == cImageSourceTag) {
			// The listener is moved from the old image source to the loaded one, and the loaded
			// one is told its owner.
			imageSource.removeListener(propertyListener);
			imageSource = (BackgroundImageSource) value;
			imageSource.setOwner(this);
			imageSource.addListener(propertyListener);
		}
		else if (tag == cShapeTag) {
			IShapeType shape =
				 ShapeTypeRegistry.instance().getShapeType((String) value);
			// An ID the registry does not know falls back to the registry's default type instead
			// of failing.
			if (shape == null) {
				shape = ShapeTypeRegistry.instance().getDefaultShapeType();
			}
			_setShapeType(shape);
		}
		else if (tag == cHorizontalAlignmentTag) {
			horizontalAlignment = (HorizontalAlignment) value;
		}
		else if (tag == cVerticalAlignmentTag) {
			verticalAlignment = (VerticalAlignment) value;
		}
		else if (tag == cBackgroundPaintTag) {
			backgroundPaint = (SubxPaint) value;
		}
		else if (tag == cBorderStyleTag) {
			// A missing border style loads as a no-line pattern, not as the constructor's solid
			// black default.
			if (value != null)
				borderStyle = (XDrawLineStyle) value;
			else
				borderStyle =
					 new DrawLineStyle(
						 XLineStyle.LinePattern.cNoLine,
						 1,
						 Color.BLACK);
		}
		else if (tag == cDocumentTag) {
			if (value != null) {
				// The canvas is read from the current XML context stack, where it is stored under
				// this key, because this shape may not be attached to one yet during loading.
				Canvas canvas = (Canvas)XMLContext.getCurrentContext().peek("com.dornelix.draw.core.Canvas");
				this.setDocumentManager(canvas.createDocumentManager());
				setTextDocument((SubxStyledDocument) value);
			}
		}
		else {
			super.setXMLTagValue(tag, value);
		}
	}

	// Tags that are only read for backwards compatibility
    @Override
	public XMLTag findDeprecatedTag(String name) {
		if (cFillStyleTag.getName().equals(name)) {
			return cFillStyleTag;
		}
		else if (cDeprecatedLineStyleTag.getName().equals(name)) {
			return cDeprecatedLineStyleTag;
		}
		else if (cImageTag.getName().equals(name)) {
			return cImageTag;
		}
		else if (cDeprecatedShapeTag.getName().equals(name)) {
			return cDeprecatedShapeTag;
		}
		else if (cDeprecatedFormatTag.getName().equals(name)) {
			return cDeprecatedFormatTag;
		}
		return super.findDeprecatedTag(name);
	}

	/*
	 * Invoked after a deprecated value has been installed into the object
	 */

    @Override
	public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
		if (deprecatedTag == cImageTag) {
			imageSource.setBackgroundImage ((SubxImage)value);
			return null;
		}
		else if (deprecatedTag == cFillStyleTag) {
			FillStyleAdapter adapter = (FillStyleAdapter) value;
			if (adapter != null) {
				// An old fill style becomes a wrapped color, and a null style becomes transparent.
				backgroundPaint =
					 SubxColor.wrap(adapter.resolveObject());
			}
			else {
				backgroundPaint = SubxColor.TRANSPARENT;
			}
			return null;
		}
		else if (deprecatedTag == cDeprecatedFormatTag) {
			setupFromProperties(
				 ((CanvasMemberFormatAdapter) value).resolveObject());
			return null;
		}
		else if (deprecatedTag == cDeprecatedShapeTag) {
			// Old shapeType and lineStyle values are redirected to shape-type and border-style, so
			// setXMLTagValue handles them as current content.
			return cShapeTag.getName();
		}
		else if (deprecatedTag == cDeprecatedLineStyleTag) {
			return cBorderStyleTag.getName();
		}
		return super.resolveNameForTag(deprecatedTag, value);
	}

    /**
     * Ignores the sender; any format change is allowed exactly when the shape can be laid out.
     */
    public boolean canSetFormat(IFormat<?> sender) {
        return canLayout();
    }

	/**
	 * Sets vertical before horizontal alignment through the public setters, so both changes fire
	 * notifications.
	 */
	protected void setupFromProperties(
		 CanvasMemberFormatAdapter formatProperties) {
		setVerticalAlignment(formatProperties.getVerticalAlignment());
		setHorizontalAlignment(formatProperties.getHorizontalAlignment());
	}

	/**
	 * Adds background color, foreground color and font size, plus whatever the shape type declares
	 * if it exposes bindable properties.
	 */
	public Set<XProperty<?, ?>> getBindableProperties() {
		Set<XProperty<?,?>> set = super.getBindableProperties();
		set.add(XShape.backgroundColor);
		set.add(XShape.foregroundColor);
		set.add(XShape.fontSize);
        if (type instanceof IHasBindableProperties) {
            set.addAll(((IHasBindableProperties)type).getBindableProperties());
        }
		return set;
	}

    @Override
    public boolean canResizeToImage() {
        // Resizing to the image needs both an image and permission to change the size.
        if (imageSource.getBackgroundImage() != null && canSetSize()) {
            return true;
        }
        return false;
    }
    @Override
    public void resizeToImage() {
        SubxImage image = imageSource.getBackgroundImage();
        if (image != null && canSetSize()) {
            // Keeps the current origin and takes the image's size: a 320 by 240 image gives bounds
            // 320 wide and 240 high.
            SubxRectangle rect = getObjectBounds();
            rect.width = image.getWidth();
            rect.height = image.getHeight();
            setObjectBounds(rect);
        }
    }

    @Override
    public void paint(Graphics2D g) {
        // Drawing is left entirely to the shape type.
        getShapeType().paint(g);
    }
    @Override
    public boolean allowsRotation() {
        return true;
    }

    @Override
    public Set<XProperty<?, ?>> getSilentProperties() {
        // Changes to the canvas default-background property are the only ones reported as silent.
        return CollectionUtilities.<XProperty<?,?>>singleton(XCanvas.useDefaultBackground);
    }

}
