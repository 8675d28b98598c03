/*
 * Draws one category of an axis as a rounded tile with a grip, and serves as that tile's tooltip
 * source, in-place name editor host and drag source. Drawing goes into an offscreen image:
 * renderTileImage paints the chrome itself and asks the subclass's render context to measure and
 * paint the contents, then paint copies the image, dimmed for ghosts and outlined for replace
 * candidates. Listeners on the category, its format and the renderer registry all end in
 * revalidateAndRepaint, which marks the image stale on the event thread. Ghost tiles are never
 * wired by the constructor. paint and getToolTipText do nothing, and getPreferredSize returns an
 * empty size, while the container has no axis.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.ui.api.grid.render.CellEditorExtensionManager;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.sytalin.core.api.utilities.SytalinHTMLUtilities;
import com.sytalin.core.iapi.utilities.SytalinHtmlHandler;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.ui.iapi.spreadsheet.render.QInternalCategoryContext;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.CategoryRenderContext;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.clipboard.StringTransferable;
import com.dornelix.general.core.iapi.html.HtmlHandler;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.api.IEditor;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dnd2.DropTargetAdapter;
import com.dornelix.general.ui.iapi.dnd2.IDragSource;
import com.dornelix.general.ui.iapi.dnd2.IDropTarget;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler;
import com.dornelix.general.ui.iapi.swing.SubxScrollableToolTip;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;
import com.dornelix.general.ui.iapi.swing.SubxToolTipManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTMLDocument;

/**
 * Subclasses supply the selection state, the selection change and the render context; the context
 * field is read by getPreferredSize and renderTileImage, so it has to be set before the tile is
 * sized or painted.
 */
public abstract class AbstractCategoryTileComponent extends JComponent implements
		QCategoryTile, IDragSource, MouseListener, MouseMotionListener {
	
	/******************************************************************************************************/
	/* Static definitions
	/******************************************************************************************************/

	static public final int cTileRadius = 4;
	/**
	 * Corner arc of the tile shape and side of the square grip pattern; twice cTileRadius.
	 */
	static public final int cTileDiameter = 8;
	

	/**
	 * Width reserved at the left for the grip, 8 + 6 = 14 px; added to the preferred width and
	 * used as the x offset of both the content and the editor rectangles.
	 */
	static protected final int cHandleWidth = cTileDiameter + 6;
	static protected final int cGripSize = 4;
	
	/**
	 * Saturation is 0 in all three colors below, so this hue has no visible effect and they are
	 * greys of brightness 0.5, 0.85 and 0.68.
	 */
	private static final float cTileColor = 0.6f;
	private static final Color sGripShadowColor = Color.getHSBColor(cTileColor,0.0f, 0.5f);
	private static final Color sGripHighlightColor = Color.getHSBColor(cTileColor,0.0f, 0.85f);
	private static final Color sCategoryColor = Color.getHSBColor(cTileColor,0.0f, 0.68f);
	
	/**
	 * One pixel added to the preferred size in getPreferredSize and taken off again in
	 * getTileRect, so the tile edge stays inside the component.
	 */
	public static int cShadowMargin = 1;
	public static int cLeftPadding = cTileRadius;
	public static int cRightPadding = cTileRadius / 2;
	public static int cHeightPadding = 1;
	/**
	 * Floor for the text width, plus 3 px, in the rectangle handed to renderers for tooltip
	 * hit-testing.
	 */
	public static int cMinimumTextWidth = 35;
	public static int cMinimumTextHeight = 15;
	
	/**
	 * Drag shadow settings: peak alpha 24 spread over 5 layers, drawn 2 px down-right; the 7 px
	 * padding is added to the preferred size while dragging and removed from the tile rectangle so
	 * the shadow fits inside the image.
	 */
	private static final int sDragShadowAlpha = 24;
	private static final int sDragShadowOffset = 2;
	private static final int sDragShadowBlurCount = 5;
	private static final int sDragShadowPadding = 7;

	/******************************************************************************************************/
	/* Member Variables
	/******************************************************************************************************/
	
	public QInternalCategory category;
	/**
	 * Looked up once in the constructor from the container's format source; unwire tolerates null,
	 * but renderTileImage reads it without a check.
	 */
	protected QCategoryFormat categoryFormat;
	/**
	 * Ghost tiles are painted at one-third opacity and left unwired by the constructor.
	 */
	public boolean isGhost;
	/** Set while a drop onto this tile would replace its category; outlined in paint. */
	private boolean replaceCandidate;
	protected boolean isDragged;
	public boolean isLinked;
	protected boolean isSelected;
	/**
	 * Offscreen image of the whole tile, also handed out as the drag image; while isBufferValid is
	 * false, renderTileImage rebuilds it at the current preferred size.
	 */
	protected BufferedImage tileBuffer = null;
	protected boolean isBufferValid = false;
	/**
	 * Name the buffer was last drawn with; renderTileImage compares it with the current name so a
	 * rename redraws even if no listener fired.
	 */
	protected String renderedName = null;
	protected Point mouseStartLocation = null;
	protected boolean dragStarted = false;
	/**
	 * When true, contains reports false for every point, so the tile is skipped by mouse
	 * hit-testing.
	 */
	public boolean noContains = false;
	/**
	 * Set by mousePressed for a right click or when the axis denies removing categories.
	 */
	protected boolean blockDrag = false;
	/**
	 * Inline editor added as a child by edit; non-null means an edit is running, which stops edit
	 * from opening another, and didEndEdit clears it.
	 */
	protected JComponent currentEditor;
	protected boolean cancelEditing = false;
	/**
	 * Category renderers from the registry, replaced whenever the registry notifies;
	 * getToolTipText asks each one for text.
	 */
	protected List<ICellRenderer<QCategoryContext>> renderers;
	/**
	 * Describes this category for rendering; fillCategoryContext refills it before each
	 * measurement, paint, tooltip or edit, and the render context is reset before each use.
	 */
	protected QInternalCategoryContext categoryContext;
	protected QRenderContext<QCategoryContext> context;
	public AbstractCategoryTileContainer<? extends QCategoryAxis> axis;
	private LinkListener hyperLinkListener = new LinkListener();
	/**
	 * Used as the SRC_OVER alpha when a ghost tile is painted.
	 */
	private final float cTileGhostAlpha = 1.0f / 3.0f;

	
	/******************************************************************************************************/
	/* Public Constructor
	/******************************************************************************************************/

	public AbstractCategoryTileComponent(AbstractCategoryTileContainer<?> xAxis, QInternalCategory xCategory, boolean xGhost) {
		super();
		
		// Caps getPreferredSize, which clamps both dimensions to this 150 x 40 maximum.
		setMaximumSize(new Dimension(150,40));
		// Ghost names get a trailing "*", so a ghost and a real tile of the same category carry
		// different component names.
		setName("CategoryTile"  + xCategory.getName() + (xGhost ? "*" : ""));
		this.renderers = CellRendererExtensionManager.instance().getRenderers(CellRendererExtensionManager.RendererType.CATEGORY);
		
		this.axis = xAxis;
		this.category = xCategory;
		// xAxis must be non-null here because the format comes from its format source.
		this.categoryFormat = xAxis.getFormatSource().getCategoryFormat(xCategory);
		this.isGhost = xGhost;
		this.isSelected = false;
		this.isLinked = false;
		this.isDragged = false;
		this.setOpaque(false);
		this.categoryContext = new CategoryRenderContext(xCategory);
		this.isBufferValid = false;
		
		// Only real tiles listen for changes and take mouse, tooltip and drag input.
		if (!xGhost) {
			wire();
		}
	}

	/**
	 * Drives the focused and selected flags of the context, the background paint and whether a
	 * drag may start.
	 */
	protected abstract boolean isSelected();
	
	/**
	 * Called on mouse press and again when an edit ends.
	 */
	protected abstract void selectCategory(QInternalCategory newFocusCategory);

	/******************************************************************************************************/
	/* Wiring
	/******************************************************************************************************/

	public void wire() {
		// Hooks the tile to its category, format, tooltip manager, renderer registry and drag
		// support; the drop target is cleared so the tile itself accepts no drops.
		category.addListener(categoryListener);
		categoryFormat.addListener(propertyListener);
		addMouseListener(this);
		addMouseMotionListener(this);
		SubxToolTipManager.sharedInstance().registerComponent(this);
		CellRendererExtensionManager.instance().addListener(listener);
		SubxDragSupport.setupDragSource(this);
		setDropTarget(null);
	}

	/**
	 * Detaches the tile from the category, format, tooltip manager, renderer registry and drag
	 * support set up by wire; a null format is skipped.
	 */
	public void unwire() {
		category.removeListener(categoryListener);
		if (categoryFormat != null) {
			categoryFormat.removeListener(propertyListener);
		}
		SubxToolTipManager.sharedInstance().unregisterComponent(this);
		CellRendererExtensionManager.instance().removeListener(listener);
		SubxDragSupport.teardownDragSource(this);
		if (getDropTarget() != null) {
			getDropTarget().removeDropTargetListener(new DropTargetAdapter((IDropTarget) axis));
		}
	}
	
	protected boolean isWired() {
		// the tile counts as wired while its container is attached to an axis
		if (getAxis().getAxis() != null)
			return true;
		
		return false;
	}

	
	/******************************************************************************************************/
	/* utility methods
	/******************************************************************************************************/
	
	protected void fillCategoryContext() {
		// The cast holds because the constructor always builds a CategoryRenderContext; focused
		// and selected both come from isSelected, while highlit and printing are always false
		// here.
		CategoryRenderContext context = (CategoryRenderContext)categoryContext;
		context.focused = isSelected();
		context.format = getCategoryFormat();
		context.ghosted = isGhost();
		context.highlit = false;
		context.linked = isLinked();
		context.printing = false;
		context.selected = isSelected();
		
		categoryContext.setStringValue(category.getName());
	}
	
	protected QCategoryFormat getCategoryFormat() {
		return categoryFormat;
	}
	
	/**
	 * The container is returned as the axis component that drags and drops refer to.
	 */
	public QCategoryAxisComponent<?> getTarget() {
		return axis;
	}
	
	/******************************************************************************************************/
	/* listeners
	/******************************************************************************************************/
	
	private IPropertyObject.Mutable.Listener propertyListener = new IPropertyObject.Mutable.ListenerAdapter() {
		// Any format property change may alter size, colors or font, so the tile is resized and
		// redrawn.
		public <T extends IPropertyObject.Mutable,V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			revalidateAndRepaint();
		}
	};
	
	/**
	 * Table membership, name and property changes all resize and redraw; the two
	 * nodeMinimalNameDidChange overloads cover both callback forms.
	 */
	private final QCategory.Listener categoryListener = new QCategory.ListenerAdapter() {
		public void categoryDidAddToTable(QCategory xSender, QMatrix xMatrix) {
			revalidateAndRepaint();
		}
		public void categoryDidRemoveFromTable(QCategory xSender, QMatrix xMatrix) {
			revalidateAndRepaint();
		}
		public void nodeMinimalNameDidChange(QNode xSender, QMatrix xMatrix, String xOldName, String xNewName) {
            revalidateAndRepaint();
        }
		public void nodeMinimalNameDidChange(QNode xSender, String xOldName, String xNewName) {
			revalidateAndRepaint();
		}
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			revalidateAndRepaint();
		}
	};
	
	/**
	 * Swaps in the registry's current category renderers before redrawing, since they affect
	 * tooltips and contents.
	 */
	private final CellRendererExtensionManager.Listener listener = xManager -> {
		renderers = xManager.getRenderers(CellRendererExtensionManager.RendererType.CATEGORY);
		revalidateAndRepaint();
	};
	
	/**
	 * To be used by clients to notify this component that the internal category
	 * has changed and needs to be repainted.
	 */
	public void revalidateAndRepaint() {
		// The runnable revalidates, marks the buffer stale and repaints; marking the buffer is
		// what makes the next paint redraw instead of reusing the old image.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				revalidate();
				invalidateBuffer();
				repaint();
			}
		};
		
		// Post to the event thread
		NotifyChange notify = new NotifyChange() {
			@Override
			protected void change() {
				SwingUtilities.invokeLater(runnable);
			}
		};
		notify.post();
	}

	public AbstractCategoryTileContainer<?> getAxis() {
		return axis;
	}

	/**
	 * Only clears the flag; the next paint or drag image rebuilds the buffer.
	 */
	public void invalidateBuffer() {
		isBufferValid = false;
	}
	
	
	public boolean isGhost() {
		return isGhost;
	}

	/**
	 * Repaints only on a change; the outline is drawn over the buffer in paint, so the buffer
	 * stays valid.
	 */
	public void markReplaceCandidate(boolean candidate) {
		if (candidate != replaceCandidate) {
			replaceCandidate = candidate;
			repaint();
		}
	}
	
	/**
	 * Unlike markReplaceCandidate this invalidates the buffer, because the linked state is copied
	 * into the render context and drawn into the image; dragEnded resets it to false.
	 */
	public void forceLinked(boolean xLinked) {
		if (xLinked != isLinked) {
			isLinked = xLinked;
			isBufferValid = false;
			this.repaint();
		}
	}
	
	/**
	 * True when the linked state is forced on this tile or the category itself reports linked.
	 */
	public boolean isLinked() {
		if (isLinked || category.isLinked())
			return true;
		return false;
	}
	
	public void setForceNoContains(boolean forceNo) {
		noContains = forceNo;
	}
	
	/******************************************************************************************************/
	/* AWT
	/******************************************************************************************************/
	
	public boolean contains(int x, int y) {
		if (noContains)
			return false;
		return super.contains(x,y);
	}

	/**
	 * Measures the contents through the render context, resetting it before each measurement, then
	 * adds chrome: a 60 x 18 content size becomes 60 + 14 + 1 = 75 by 19, or 82 by 26 while
	 * dragged, and the result is clamped to the 150 x 40 maximum.
	 */
	public Dimension getPreferredSize() {
		Dimension d = new Dimension();
		
		if(getAxis().getAxis() != null) {
			context.reset();
			fillCategoryContext();
			d.width = context.getPreferredWidth(categoryContext, 0);
			context.reset();
			d.height = context.getPreferredHeight(categoryContext, 0);
			d.width += cHandleWidth + cShadowMargin;
			d.height += cShadowMargin;
			if (isDragged) {
				d.height += sDragShadowPadding;
				d.width += sDragShadowPadding;
			}
			Dimension max = getMaximumSize();
			d.width = Math.min(d.width, max.width);
			d.height = Math.min(d.height, max.height);
		}
		
		return d;
	}
	
	/**
	 * Falls back to the look-and-feel button font when there is no format.
	 */
	public Font getTileFont() {
		QCategoryFormat categoryFormat = getCategoryFormat();
		if(categoryFormat != null) {
			return FontUtilities.getFont(categoryFormat);
		} else {
			return UIManager.getFont("Button.font");
		}
		
	}
	
	/******************************************************************************************************/
	/* drawing
	/******************************************************************************************************/

	public Color getTileColor() {
		return sCategoryColor;
	}
	
	/**
	 * Area of the tile body without the shadow margin and any drag shadow: an 82 x 26 component
	 * being dragged gives 82 - 1 - 7 = 74 by 26 - 1 - 7 = 18.
	 */
	public Rectangle getTileRect() {
		Rectangle cRect = new Rectangle();
		cRect.x = 0;
		cRect.y = 0;
		cRect.width = getWidth() - cShadowMargin;
		cRect.height = getHeight() - cShadowMargin;
		if (isDragged) {
			cRect.width -= sDragShadowPadding;
			cRect.height -= sDragShadowPadding;
		}
		return cRect;
	}
	
	/**
	 * Rounded rectangle whose corner arc is cTileDiameter (8) in both directions;
	 * drawArrowRectangleBezel outlines with this shape, so an override changes both fill and
	 * outline.
	 */
	protected Shape getTileShape(float x, float y, float width, float height) {
		return new RoundRectangle2D.Float(x, y, width, height,
				cTileDiameter, cTileDiameter);
	}

	/**
	 * Strokes lines nested outlines, each inset half a pixel further per side, with arc diameter
	 * twice radius; zero lines draws nothing. The graphics keeps the 1 px stroke, SrcOver
	 * composite and last gradient paint afterwards.
	 */
	public static void drawRoundRectangleBezel(Graphics2D g, float x,
			float y, float width, float height, float radius,
			int lines, Color upperColor, Color lowerColor, int fadeType) {
		float diameter = radius * 2.0f;
		g.setStroke(new BasicStroke(1.0f));
		g.setComposite(AlphaComposite.SrcOver);
		
		// The center is shifted half a pixel so the gradient lines up with the 1 px stroke on
		// pixel centers.
		float cx = x + width / 2.0f - 0.5f;
		float cy = y + height / 2.0f - 0.5f;
		// Gradient should run along the gradient line
		float hiRX = radius / 2;
		for (int c = 0; c < lines; ++c) {
			float h_adjust = .5f * c;
			float hx0 = x + h_adjust;
			float hx1 = x + width - h_adjust;
			float hy0 = y + h_adjust;
			float hy1 = y + height - h_adjust;
			// Slope of the tile's diagonal; the gradient runs between two points at radius / 2
			// above and below the center, offset sideways by m times that distance.
			float m = (hy1 - hy0) / (hx1 - hx0);
			
			float ux0 = cx - m * hiRX ;
			float uy0 = cy - hiRX;
			float ux1 = cx + m * hiRX;
			float uy1 = cy + hiRX;

			Color startColor;
			Color endColor;
			if (fadeType == NoFade) {
				startColor = upperColor;
				endColor = lowerColor;
			}
			else {
				float fade;
				// FadeOut scales alpha by 1 - c / lines and FadeIn by (c + 1) / lines: with 4
				// lines, FadeOut gives 1, 0.75, 0.5, 0.25 and FadeIn 0.25, 0.5, 0.75, 1; NoFade
				// keeps both colors as given.
				if (fadeType == FadeOut)
					fade = 1 - c / (float) lines;
				else
					fade = (c + 1) / (float) lines;
				int a1 = (int)(upperColor.getAlpha() * fade);
				int a2 = (int)(lowerColor.getAlpha() * fade);
				startColor = new Color(upperColor.getRed(), upperColor.getGreen(), upperColor.getBlue(), a1);
				endColor = new Color(lowerColor.getRed(), lowerColor.getGreen(), lowerColor.getBlue(), a2);
			}
			
			GradientPaint gradientMain = new GradientPaint(ux0, uy0, startColor, ux1, uy1, endColor);
			g.setPaint(gradientMain);
			g.draw(new RoundRectangle2D.Float(hx0, hy0, hx1 - hx0, hy1 - hy0, diameter, diameter));
		}
	}

	/**
	 * Same gradient and fade scheme as drawRoundRectangleBezel, but each outline comes from
	 * getTileShape, so it follows a subclass's tile shape; radius only sets the gradient length.
	 */
	public void drawArrowRectangleBezel(Graphics2D g, float x,
			float y, float width, float height, float radius,
			int lines, Color upperColor, Color lowerColor, int fadeType) {
		g.setStroke(new BasicStroke(1.0f));
		g.setComposite(AlphaComposite.SrcOver);
		
		float cx = x + width / 2.0f - 0.5f;
		float cy = y + height / 2.0f - 0.5f;
		// Gradient should run along the gradient line
		float hiRX = radius / 2;
		for (int c = 0; c < lines; ++c) {
			float h_adjust = .5f * c;
			float hx0 = x + h_adjust;
			float hx1 = x + width - h_adjust;
			float hy0 = y + h_adjust;
			float hy1 = y + height - h_adjust;
			float m = (hy1 - hy0) / (hx1 - hx0);
			
			float ux0 = cx - m * hiRX ;
			float uy0 = cy - hiRX;
			float ux1 = cx + m * hiRX;
			float uy1 = cy + hiRX;

			Color startColor;
			Color endColor;
			if (fadeType == NoFade) {
				startColor = upperColor;
				endColor = lowerColor;
			}
			else {
				float fade;
				if (fadeType == FadeOut)
					fade = 1 - c / (float) lines;
				else
					fade = (c + 1) / (float) lines;
				int a1 = (int)(upperColor.getAlpha() * fade);
				int a2 = (int)(lowerColor.getAlpha() * fade);
				startColor = new Color(upperColor.getRed(), upperColor.getGreen(), upperColor.getBlue(), a1);
				endColor = new Color(lowerColor.getRed(), lowerColor.getGreen(), lowerColor.getBlue(), a2);
			}
			
			GradientPaint gradientMain = new GradientPaint(ux0, uy0, startColor, ux1, uy1, endColor);
			g.setPaint(gradientMain);
			g.draw(getTileShape(hx0, hy0, hx1 - hx0, hy1 - hy0));
		}
	}

	/**
	 * Fade modes for the bezel methods; any value other than these three is treated like FadeIn.
	 */
	public static final int NoFade = 0;
	public static final int FadeIn = 1;
	public static final int FadeOut = 2;
	
	/**
	 * Returns zero here; subclasses can return another offset.
	 */
	protected int linkOffset() {
		return 0;
	}
	
	/**
	 * Rebuilds the image only when the name changed or the buffer was marked stale. The old image
	 * is flushed first, and the graphics is disposed in finally; isBufferValid is set only after
	 * drawing returns, so a failed draw is retried on the next call.
	 */
	protected void renderTileImage() {
		if (!category.getName().equals(renderedName)) {
			isBufferValid = false;
			renderedName = new String(category.getName());
		}
		
		if (!isBufferValid) {
			if (tileBuffer != null)
				tileBuffer.flush();

			Dimension sz = getPreferredSize();

			tileBuffer = UIUtilities.createScreenCompatibleBufferedImage(sz.width, sz.height, true);
			
			// Get an AWT thing
			Graphics2D g = (Graphics2D)tileBuffer.getGraphics();

			try {
				renderTileImage(g);
			} finally {
				g.dispose();
			}

			isBufferValid = true;
		}
	}

	/**
	 * Draws in a fixed order: drag shadow, background, grip, gloss, bezel, then the contents from
	 * the render context. Anti-aliasing is added for the chrome, and the caller's hints are
	 * restored before the contents are drawn.
	 */
	protected void renderTileImage(Graphics2D g) {
		QCategoryFormat categoryFormat = getCategoryFormat();
		
		RenderingHints orig, rhints;
		orig = g.getRenderingHints();
		rhints = new RenderingHints(null);
		rhints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		rhints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		rhints.put(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.addRenderingHints(rhints);

		Rectangle cRect = getTileRect();

		// draw drag shadow
		if (isDragged) {
			// Src makes each layer replace the last: layer c is grown by o = 4 - c px per side,
			// with alpha 24 * (c + 1) / 5, which is 4, 9, 14, 19, 24 in integer math, so the
			// smallest, darkest layer ends up inside the larger, lighter ones.
			g.setComposite(AlphaComposite.Src);
			for (int c = 0; c < sDragShadowBlurCount; ++c) {
				int o = sDragShadowBlurCount - (c + 1);
				Color cShadow = new Color(0, 0, 0, sDragShadowAlpha * (c + 1) / sDragShadowBlurCount);
				g.setColor(cShadow);
				g.fill(getTileShape(sDragShadowOffset - o, sDragShadowOffset - o, cRect.width + 2 * o, cRect.height + 2 * o));
			}
			g.setComposite(AlphaComposite.SrcOver);
		}

		// draw background
		Shape shape = getTileShape(cRect.x, cRect.y, cRect.width, cRect.height);
		// Selected tiles use the selected variant of the format's background; both cases are then
		// darkened by the 0.9 factor.
		SubxPaint background = isSelected() ? ColorUtilities.selectedPaint(categoryFormat.getBackgroundColor()) : categoryFormat.getBackgroundColor();
		background = background.darker(.9f);
		background.fill(g, shape);

		// draw grip
		int top = (cRect.height - cTileDiameter) / 2 + 1;
		for (int x = cTileRadius - 1; x < cTileRadius - 1 + cTileDiameter; x+=2) {
			for (int y = top; y < top + cTileDiameter; y+=2) {
				g.setColor(sGripShadowColor);
				g.fillRect(x, y, 1, 1);
				g.setColor(sGripHighlightColor);
				g.fillRect(x + 1, y + 1, 1, 1);
			}
		}
		
		// draw gloss
		GradientPaint gradientFill = new GradientPaint(0, 0, new Color(255, 255, 255, 64), 0, cRect.height, new Color(64, 64, 64, 64));
		g.setPaint(gradientFill);
		g.fill(shape);
		g.setPaint(null);

		// draw bezel
		Color colorLight = new Color(255, 255, 255, 148);
		Color colorDark = new Color(96, 96, 96, 148);
		// With one line and FadeOut the fade factor is 1, so the bezel keeps the full 148 alpha.
		drawRoundRectangleBezel(g, cRect.x, cRect.y, cRect.width, cRect.height, cTileRadius, 1, colorLight, colorDark, FadeOut);

		// draw name
		Rectangle contentRect = new Rectangle(cRect.x + cHandleWidth, cRect.y + 1, cRect.width - 16, cRect.height - 2);
		g.setRenderingHints(orig);
		
		// The context must be refilled before the background is painted; constrainRect lets
		// subclasses shrink the area for the contents only, and returns it unchanged here.
		fillCategoryContext();
		renderTileBackground(g,contentRect);
		context.reset();
		
		contentRect = constrainRect(contentRect);

		context.paintContents(g, contentRect, categoryContext);
	}
	
	protected Rectangle constrainRect(Rectangle contentRect) {
		return contentRect;
	}
	
	protected void renderTileBackground(Graphics2D g, Rectangle contentRect) {
		context.reset();
		context.paintBackground(g, contentRect, categoryContext);
	}

	/**
	 * Nothing is drawn until the container has an axis. The ghost composite stays set on g2, so
	 * the replace outline and the children painted by super.paint, such as an open editor, are
	 * dimmed as well.
	 */
	public void paint(Graphics g) {
		if(getAxis().getAxis() != null) {
			Graphics2D g2 = (Graphics2D) g;
			
			renderTileImage();
			
			String cursorName = this.getCursor().getName();
			if (isGhost) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, cTileGhostAlpha));
			}

			g2.drawImage(tileBuffer, 0, 0, null);
			if (replaceCandidate) {
				Rectangle r = getTileRect();
				g2.setColor(UIManager.getColor("List.selectionBackground"));
				// The outline sits 1 px inside the tile rectangle, with corner arcs of 2 *
				// cTileRadius = 8.
				g2.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, 2 * cTileRadius, 2 * cTileRadius);
			}

			super.paint(g2);
		}
	}

	/******************************************************************************************************/
	/* tooltips
	/******************************************************************************************************/

	public String getToolTipText(MouseEvent event) {
		if (getAxis().getAxis() == null)
			return null;
		fillCategoryContext();
		Rectangle cRect = getTileRect();
		int x = cRect.x + cLeftPadding + cHandleWidth - 2;
		int y = cRect.y + cHeightPadding + 1;
		int w = getFontMetrics(getTileFont()).stringWidth(category.getName()) + 3;
		if (w < cMinimumTextWidth + 3)
			w = cMinimumTextWidth + 3;
		int h = cRect.y + cRect.height - 2 * cHeightPadding - 2;
		StringBuilder b = new StringBuilder();
		
		for (ICellRenderer<QCategoryContext> xRenderer : renderers) {
			xRenderer.getTooltipText(event.getPoint(), b, categoryContext, new Rectangle(x, y, w, h));
		}
		if (b.length() > 0) {
			// The HTML prefix goes in front only when there is text.
			b.insert(0, getTooltipHTMLTag());
			return b.toString();
		}
		return null;
	}
	
	/**
	 * Tooltips without an editor pane get no link handling.
	 */
	private void addToolTipListener(SubxScrollableToolTip toolTip){
		JEditorPane editorPane = toolTip.getEditorPane();
		if (editorPane != null){
			editorPane.addHyperlinkListener(hyperLinkListener);
		}
	}
	
	/**
	 * Handles links inside the scrollable tooltip: activating one hides the tip and later hands
	 * the prefixed link to the protocol registry, with this tile's parent as context. Entering or
	 * leaving a link switches the root window's cursor and recolors just that link's text.
	 */
	private class LinkListener implements HyperlinkListener {

		public void hyperlinkUpdate(final HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// The tooltip is hidden before the link is handled, and the handling is deferred
				// to a later event-thread turn. The link description gets the Sytalin protocol
				// prefix.
				SubxToolTipManager.sharedInstance().hideTipWindow();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SytalinHtmlHandler handler = new SytalinHtmlHandler(HtmlHandler.addProtocolPrefix(SytalinHTMLUtilities.getSytalinProtocol(), e.getDescription()), "");						
						ProtocolRegistry.instance().handle(getParent(), handler.getUrl());
					}
				});
			}
			else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				Object source = e.getSource();
				if (source instanceof JComponent) {
					Component c = SwingUtilities.getRoot((Component) source);
					c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					//Have to color link
					JEditorPane editorPane = (JEditorPane)source;
					HTMLDocument doc = (HTMLDocument)editorPane.getDocument();
					int hyperlinkStartPosition = e.getSourceElement().getStartOffset();
				    int hyperlinkLength = e.getSourceElement().getEndOffset() - hyperlinkStartPosition;
				    StyleContext ss = doc.getStyleSheet();
				    // The style is re-added on every event and merged into the link's character
				    // range without replacing its other attributes.
				    Style style = ss.addStyle("HighlightedHyperlink", null);
				    style.addAttribute(StyleConstants.Foreground, Color.blue);
				    doc.setCharacterAttributes(hyperlinkStartPosition, hyperlinkLength,
				                               style, false);
				}
			}
			else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
				Object source = e.getSource();
				if (source instanceof JComponent) {
					Component c = SwingUtilities.getRoot((Component) source);
					c.setCursor(Cursor.getDefaultCursor());
					//Have to clear link color
					JEditorPane editorPane = (JEditorPane)source;
					HTMLDocument doc = (HTMLDocument)editorPane.getDocument();
					int hyperlinkStartPosition = e.getSourceElement().getStartOffset();
				    int hyperlinkLength = e.getSourceElement().getEndOffset() - hyperlinkStartPosition;
				    StyleContext ss = doc.getStyleSheet();
				    Style style = ss.addStyle("HighlightedHyperlink", null);
				    style.addAttribute(StyleConstants.Foreground, Color.black);
				    doc.setCharacterAttributes(hyperlinkStartPosition, hyperlinkLength,
				                               style, false);
				}
				
			}
		}
	}
	
	/**
	 * Set by edit to the editor's rectangle and cleared by didEndEdit; null when no edit is
	 * running.
	 */
	protected Rectangle targetBounds = null;
	
	/**
	 * Each created tooltip gets the shared link listener on its editor pane.
	 */
	public JToolTip createToolTip() {
		JToolTip tip = new SubxScrollableToolTip();
		tip.setComponent(this);
		addToolTipListener((SubxScrollableToolTip)tip);
		return tip;
	}
	protected abstract QRenderContext<QCategoryContext> createRenderContext();
	
	/******************************************************************************************************/
	/* mouse
	/******************************************************************************************************/

	public QInternalCategory getCategory() {
		return category;
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Two or more clicks start an edit, which canEdit may still refuse with a beep.
	 */
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() >= 2)
			edit(e);
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Records the press point, moves focus to the axis component, selects this category and
	 * repaints. Drags are blocked for the right button, which opens the context menu, and when the
	 * axis denies removing categories.
	 */
	public void mousePressed(MouseEvent e) {
		mouseStartLocation = new Point(e.getX(),e.getY());
		axis.getComponent().requestFocus();
		selectCategory(category);
		
		revalidateAndRepaint();
		
		// a right click brings up the context menu, so do not continue DnD.
        if (e.getButton() == MouseEvent.BUTTON3 || !QHasCategories.cCanRemoveCategoryFromAxis.checkPermission(axis.getAxis(), null)) {        	
        	blockDrag = true;
        }
        else {
        	blockDrag = false;
        }		
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Clears the press point and drag flag so the next gesture starts fresh.
	 */
	public void mouseReleased(MouseEvent e) {
		mouseStartLocation = null;
		dragStarted = false;
	}

	
	/******************************************************************************************************/
	/* editing
	/******************************************************************************************************/
	
	public boolean canEdit() {
		// Editing needs three things: the category allows renaming, the keyboard focus owner is
		// the axis container itself, and that owner's model frame is not showing a semi-modal
		// dialog.
		if (!category.canSetName())
			return false;
		// Look at the focus owner, and see if the dialog frame has modal dialog.
		// Focus owner is the best indicator if we should honor the request for new editor.
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (owner == axis && !ModelFrame.getModelFrameFor(owner).isShowingSemiModalDialog())
			return true;
		return false;
	}
	
	/*
	 * We will edit the main name, not the link name
	 */
	public void edit(InputEvent event) {
		// If editing is not permitted, beep and do nothing
		if (!canEdit()) {
			// Editing refused: the user hears a beep and nothing changes.
			Toolkit.getDefaultToolkit().beep();
			return;
		}
			
		Rectangle cRect = getTileRect();
		// Same rectangle as the content area in renderTileImage, so the editor covers the drawn
		// name.
		targetBounds = new Rectangle(cRect.x + cHandleWidth, cRect.y + 1, cRect.width
						- 16, cRect.height - 2);
		fillCategoryContext();
		
		// Editors are tried in registry order; once one returns a component, or an editor consumes
		// the event, the loop stops, so at most one editor is added. A null event is allowed and
		// only skips the consumed check.
		Allcomps: for (ICellEditor<QCategoryContext> xEditor : CellEditorExtensionManager.instance().<QCategoryContext>getEditors(CellEditorExtensionManager.EditorType.CATEGORY)) {
			if(currentEditor != null || (event != null && event.isConsumed()))
				break Allcomps;
			IEditor editor = xEditor.getEditorComponent(event, categoryContext, this);
			if (editor != null) {
				currentEditor = (JComponent) editor;
				add(currentEditor);
				currentEditor.setBounds(targetBounds);
				currentEditor.requestFocus();
				validate();
				repaint();
			}
		}
	}
	
	/**
	 * Removes the editor and sends focus back to the axis component only if the editor held it, so
	 * focus elsewhere is not taken; selecting the category again restores the selection the edit
	 * interrupted.
	 */
	public void didEndEdit(boolean xCanceled) {
		if (currentEditor != null) {
			boolean hadFocus = currentEditor.hasFocus();
			
			remove(currentEditor);

			if(hadFocus)
				axis.getComponent().requestFocus();
			
			currentEditor = null;
			targetBounds = null;
			
			selectCategory(category);
			
			repaint();
		}
	}
	
	public Rectangle getTargetBounds() {
		return targetBounds;
	}
	
	public String getCurrentEditingName() {
		return category.getName();
	}

	/**
	 * Editing always works on the category's main name.
	 */
	public Object getCurrentEditingValue() {
		return category.getName();
	}

	/**
	 * QValue inputs use their string representation and other objects their toString; a null or
	 * illegal name beeps and leaves the category unchanged, so an Integer 12 becomes the name "12"
	 * only if isLegalName accepts it.
	 */
	public void setCurrentEditingValue(Object xValue) {
		// get string version of the value
		if (xValue instanceof QValue)
			xValue = ((QValue) xValue).getStringRepresentation();
		else if (xValue != null)
			xValue = xValue.toString();
		if (xValue != null && category.isLegalName(xValue.toString())) {
			category.setName(xValue.toString());
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Stores the property on the category, not on the tile.
	 */
	public <T> void setProperty(XAnonymousProperty<T> key, T value) {
		category.set(key, value);
	}

	public JComponent getComponent() {
		return this;
	}
	
	
	/******************************************************************************************************/
	/* DnD
	/******************************************************************************************************/
	
	public SubxTransferHandler createTransferHandler() {
		// Routes the end of a drag to dragEnded with its success flag and the action that was
		// performed.
		return new CategoryTransferHandler(new DragSourceAdapter() {
			public void dragDropEnd(DragSourceDropEvent dsde) {
				dragEnded(dsde.getDropSuccess(), dsde.getDropAction());
			}
		});
	}
	
	/**
	 * The tile becomes visible again after a failed drag, a copy or a link; after a successful
	 * move its visibility is left as it is. The forced link state is cleared in every case.
	 */
	protected void dragEnded(boolean success, int action) {
		if(!success || action == DnDConstants.ACTION_COPY || action == DnDConstants.ACTION_LINK)
			setVisible(true);
		
		forceLinked(false);	
	}
	
	
	
	public JComponent getDragSourceComponent() {
		return this;
	}
	// this handles the case where we get a press, then a lose focus, and then a
	// drag from swing, but if we get a drag but did NOT see a press event
	// before, we won't do a drag.
	private boolean seenMousePressed = false; 
	
	/**
	 * Only acts when the axis allows removing categories. A press arms the flag and a release
	 * disarms it; the first event after arming always disarms it and starts a drag only if that
	 * event is a drag and the tile is selected. So press then drag returns true once, while press
	 * then any other event returns false.
	 */
	public boolean shouldInitiateDrag(InputEvent event) {
    	if (QHasCategories.cCanRemoveCategoryFromAxis.checkPermission(getAxis().getAxis(), null)) {
    		if (seenMousePressed) {
    			seenMousePressed = false;
    			if ((event.getID() == MouseEvent.MOUSE_DRAGGED) && (isSelected()) ) {
    				return true;
				}
    		} else {
    			if (event.getID() == MouseEvent.MOUSE_PRESSED) {
					seenMousePressed  = true;
				} else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
					seenMousePressed = false;
				}

			}
    		
		}
    	return false;
    }	

	/**
	 * JVM-local object reference flavor carrying a CategoryTransferable, so the tile itself passes
	 * only within this VM; getTransferData matches this exact instance.
	 */
	static public final DataFlavor cCategoryTileFlavor = new DataFlavor(
			CategoryTransferable.class, "application/x-java-jvm-local-objectref"); 

	protected class CategoryTransferHandler extends SubxTransferHandler {
		
		public CategoryTransferHandler(DragSourceListener xListener) {
			super(xListener);
		}

		/**
		 * Clamps the grab point to the source bounds and negates it, so the drag image keeps the
		 * cursor where the tile was grabbed: a press at (20, 30) on a 75 x 19 tile gives (-20,
		 * -19). Non-mouse triggers use the default offset.
		 */
		@Override
		protected Point computeImageOffset(JComponent xSource, InputEvent xTrigger) {
			// Compute the X/Y offset based on the position of the mouse
			if (xTrigger instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) xTrigger;
				Point p = SubxSwingUtilities.convertPoint(me.getComponent(), me.getPoint(), xSource);
				Dimension d = xSource.getSize();
				p.x = -Math.max(0, Math.min(p.x, d.width));
				p.y = -Math.max(0, Math.min(p.y, d.height));
				return p;
			}
			
			return super.computeImageOffset(xSource, xTrigger);
		}
		
		/**
		 * The flavor list is built on first use: the local tile flavor first, then every string
		 * flavor. The tile flavor returns one cached CategoryTransferable wrapping this tile; any
		 * other listed flavor returns the category name, and the rest throw.
		 */
		protected Transferable createTransferable(JComponent xComp) {
			return new Transferable() {
				CategoryTransferable transferData;
				List<DataFlavor> flavors;
				
				public Object getTransferData(DataFlavor xFlavor) throws UnsupportedFlavorException, IOException {
					if (xFlavor == cCategoryTileFlavor) {
						if (transferData == null)
							transferData = new CategoryTransferable(AbstractCategoryTileComponent.this);
						return transferData;
					}
					if (isDataFlavorSupported(xFlavor))
						return category.getName();
					throw new UnsupportedFlavorException(xFlavor);
				}
				
				public DataFlavor[] getTransferDataFlavors() {
					if (flavors == null) {
						flavors = new ArrayList<DataFlavor>();
						flavors.add(cCategoryTileFlavor);

						for (DataFlavor flavor : StringTransferable.getSupportedFlavors())
							flavors.add(flavor);
						
					}
					DataFlavor[] df = new DataFlavor[flavors.size()];
					return flavors.toArray(df);
				}
				
				public boolean isDataFlavorSupported(DataFlavor xFlavor) {
					// the flavor list is built lazily
					if (flavors == null)
						getTransferDataFlavors();
					return flavors.contains(xFlavor);
				}
				
			};
		}

		@Override
		public Image getDragImage() {
			return createDragImage();
		}

		/**
		 * The three DnD constants are distinct bits, so the sum equals their OR: move, copy and
		 * link are all offered.
		 */
		public int getSourceActions(JComponent c) {
			return DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY + DnDConstants.ACTION_LINK;
		}
	}

	/**
	 * Hands out the tile buffer itself, rebuilt first if stale.
	 */
	protected Image createDragImage() {
		renderTileImage();
		
		return tileBuffer;
	}
	
	
	/**
	 * Only an opening tag is returned; no closing tags are appended to the tooltip text.
	 */
	protected String getTooltipHTMLTag(){
		return "<HTML><font face=\"San Serif\" size=\"-1\">";
	}
}
