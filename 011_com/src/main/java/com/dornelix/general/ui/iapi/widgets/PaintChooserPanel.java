package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.Gradient;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.paint.RecentPaints;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.DialogState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.PlatformDefaults;
import net.miginfocom.swing.MigLayout;
import net.miginfocom.swing.SwingContainerWrapper;

/**
 * Panel allowing user to pick a paint (color or gradient) from a list of
 * available paints.
 */
@SuppressWarnings("serial")
public class PaintChooserPanel extends PanelWidget<SubxPaint> {

	/**
	 * Action property read by setAction; when it holds a Boolean, it overrides the gradient flag
	 * given to the constructor.
	 */
	public static final String cAllowGradientPropertyKey = "allowGradient";

	/**
	 * Action property read by setAction; when it holds a Boolean, it overrides the no-fill flag
	 * given to the constructor.
	 */
	public static final String cAllowNonePropertyKey = "allowNone";

	protected SubxPaint panelSelectedPaint;

	private boolean allowNoFill = true;
	private boolean allowGradient = true;;

	/** Size of swatch icon in pixels. Standard square. */
	private static final int sSwatchSize_px = 13;

	/** Horizontal (and vertical) space in pixels between the icons. */
	private static final int sInterColumnGap_px = 6;

	/** Standard color palette swatch rows: grays plus six hues */
	private static final Color[][] stockColors = { { new Color(0x0, 0x0, 0x0), new Color(0x40, 0x40, 0x40),
			new Color(0x80, 0x80, 0x80), new Color(0xC0, 0xC0, 0xC0), new Color(0xFF, 0xFF, 0xFF) },
			{ new Color(0x99, 0x04, 0x00), new Color(0xAA, 0x08, 0x04), new Color(0xCC, 0x44, 0x41),
					new Color(0xF5, 0x83, 0x80), new Color(0xFF, 0xAC, 0xAA) },
			{ new Color(0xD9, 0x38, 0x00), new Color(0xF1, 0x4C, 0x13), new Color(0xFF, 0x85, 0x5B),
					new Color(0xFF, 0xAA, 0x8C), new Color(0xFF, 0xC4, 0xAF) },
			{ new Color(0xd1, 0xcf, 0x00), new Color(0xe8, 0xe6, 0x17), new Color(0xff, 0xfd, 0x5e),
					new Color(0xff, 0xfe, 0x8e), new Color(0xff, 0xfe, 0xb0) },
			{ new Color(0x19, 0x68, 0x11), new Color(0x30, 0x74, 0x29), new Color(0x52, 0x8B, 0x4C),
					new Color(0x77, 0xA7, 0x72), new Color(0xA0, 0xC8, 0x9C) },
			{ new Color(0x0, 0xC, 0xB2), new Color(0x19, 0x25, 0xC6), new Color(0x5C, 0x66, 0xEE),
					new Color(0x92, 0x99, 0xFF), new Color(0xB3, 0xB8, 0xFF) },
			{ new Color(0x53, 0x00, 0x7E), new Color(0x61, 0x0F, 0x8C), new Color(0x84, 0x3F, 0xA8),
					new Color(0xAB, 0x71, 0xCA), new Color(0xD8, 0xA8, 0xF2) } };

	/** Corresponding gradient colors, lighter to darker */
	private static final Color[][] stockGradientColors = { { new Color(0xC2, 0xC2, 0xC2), new Color(0x00, 0x00, 0x00) },
			{ new Color(0xFF, 0xBA, 0xBA), new Color(0xA1, 0x13, 0x10) },
			{ new Color(0xFF, 0xC1, 0x94), new Color(0xA1, 0x35, 0x10) },
			{ new Color(0xFF, 0xFC, 0xC7), new Color(0xDB, 0xD5, 0x25) },
			{ new Color(0x9F, 0xFF, 0x9C), new Color(0x19, 0x8C, 0x0E) },
			{ new Color(0xC7, 0xDA, 0xFF), new Color(0x10, 0x19, 0xA1) },
			{ new Color(0xDE, 0xB8, 0xFF), new Color(0x6E, 0x10, 0xA1) } };

	/**
	 * The component that created this chooser, if known. Its enclosing frame is
	 * used as the parent of the custom paint dialog.
	 */
	private final Component invokingComponent;

	/**
	 * Constructor. Creates popup menu with color choices.
	 * 
	 * @param action
	 *            the inspector action for this panel. If the action already
	 *            has a current value, it will be set into the panel.
	 * @param invokingComponent
	 *            the component invoking the color chooser, or null if the color
	 *            chooser was not invoked from a component context.
	 * @param allowNoFillParam
	 *            If set to true, "No Fill" option will be present in the pop-up.
	 * @param allowGradientParam
	 *            If set to true, the Paint chooser will display Gradients in addition to Colors.
	 *            
	 */
	public PaintChooserPanel(
		AbstractInspectorAction<SubxPaint> action,
		Component invokingComponent,
		boolean allowNoFillParam,
		boolean allowGradientParam ) {
		// Both flags must be set before initUI, which reads them to decide on the No Fill button
		// and the gradient swatches.
		this.allowNoFill = allowNoFillParam;
		this.allowGradient = allowGradientParam;
		this.invokingComponent = invokingComponent;

		initUI();
		setInspectorAction( action );
	}

	public PaintChooserPanel( AbstractInspectorAction<SubxPaint> action , Component invokingComponent ) {
		// This form offers neither No Fill nor gradients unless the action's properties enable
		// them.
		this( action , invokingComponent , false , false );
	}

	private void initUI() {
		// The column gap here is the same 6 px used between swatches, so strips and recent
		// swatches line up.
		setLayout( new MigLayout( Printf.format( "insets 9, gapx {0}" , sInterColumnGap_px ) ) );
		setBackground( new JPanel().getBackground().brighter() );

		// Each row becomes one vertical strip. Rows are paired by index with stockGradientColors,
		// so that array needs at least as many rows.
		for ( int i = 0 ; i < stockColors.length ; ++i ) {
			add( new SwatchStrip( stockColors[ i ] , stockGradientColors[ i ] ) , "aligny top" );
		}

		// The buttons go below the swatches, one per row.
		final List<BlendedButton> buttons = createButtons();
		for ( int i = 0 ; i < buttons.size() - 1 ; i++ ) {
			add( buttons.get( i ) , ( i == 0 ? "newline 8" : "newline 4" ) + ", spanx, growx" );
		}
		final BlendedButton lastButton = buttons.get( buttons.size() - 1 );

		// make border appear equal to the native control dialogs
		int hack = PlatformDefaults.getDialogInsets( 2 ).getPixels( getHeight() ,
			new SwingContainerWrapper( this ) , null )
				- sInterColumnGap_px;
		// The recent list is read once per build, so paints added later appear only after the UI
		// is rebuilt.
		List<SubxPaint> recentPaints = RecentPaints.getInstance().getPaints();
		boolean showRecent = recentPaints.size() > 0;
		// Without a recent palette, the custom button ends the panel and gets a bottom gap of the
		// dialog inset minus 6 px. For example, an 11 px inset gives gapbottom 5.
		add( lastButton , ( buttons.size() == 1 ? "newline 8" : "newline 4" ) + ", spanx, growx"
				+ ( showRecent ? ", wrap" : ( ", gapbottom " + hack ) ) );
		if ( showRecent ) {
			add( new RecentPalette( recentPaints ) , "gaptop 4, spanx, growx" );
		}
	}

	/**
	 * The buttons below the swatches: "No Fill" when allowed, then the custom paint button. A
	 * subclass may add buttons.
	 */
	protected List<BlendedButton> createButtons() {
		final List<BlendedButton> buttons = new ArrayList<BlendedButton>();
		if ( allowNoFill ) {
			final BlendedButton noFillButton = new BlendedButton( Messages.getString( "PaintChooserPanel_None" ) );
			noFillButton.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent ev ) {
					// Clears the hover look now, since no mouseExited may follow once the panel is
					// hidden or rebuilt.
					noFillButton.unHighlight();
					panelSelectedPaint = SubxColor.TRANSPARENT;
					fireAction();
				}
			} );

			buttons.add( noFillButton );
		}

		final BlendedButton customButton = new BlendedButton( Messages.getString( "PaintChooserPanel_More" ) );

		customButton.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent ev ) {
				customButton.unHighlight();
				
				// hide the enclosing popup menu, if any, before showing the dialog
				final Component popupParent = SwingUtilities.getAncestorOfClass( JPopupMenu.class ,
					PaintChooserPanel.this );
				// Hiding is queued on the event queue rather than done here, so the popup is not
				// torn down inside its own button's listener.
				if ( popupParent != null ) {
					SwingUtilities.invokeLater( new Runnable() {
						@Override
						public void run() {
							popupParent.setVisible( false );
						}
					} );
				}

				// The dialog has no parent when there is no invoker or the invoker is not inside a
				// JFrame.
				Component parent = invokingComponent == null ? null : SwingUtilities
						.getAncestorOfClass( JFrame.class , invokingComponent );
				// White is offered as the starting paint when nothing is selected yet.
				SubxPaint paint = panelSelectedPaint != null ? panelSelectedPaint : SubxColor.white;

				DialogState dialogResult = CustomPaintPanel.showCustomPaintDialog( parent ,
					paint , allowGradient );

				// Only OK changes the selection and fires. Cancel leaves the previous selection
				// untouched.
				if ( dialogResult.result == ReturnState.State.OK ) {
					panelSelectedPaint = (SubxPaint) dialogResult.value;
					fireAction();
				}
			}
		} );
		buttons.add( customButton );
		return buttons;
	}

	@Override
	public void setAction( AbstractInspectorAction<SubxPaint> newAction ) {
		super.setAction( newAction );

		// A null action leaves the flags, the UI and the selection as they were.
		if ( newAction != null ) {
			// Update general supported selections
			Boolean allowNoneVal = (Boolean) newAction.getValue( cAllowNonePropertyKey );
			Boolean allowGradientVal = (Boolean) newAction.getValue( cAllowGradientPropertyKey );

			// A missing property keeps the current flag. Only an explicit Boolean changes it.
			if ( allowNoneVal != null && allowNoneVal.booleanValue() != allowNoFill ) {
				allowNoFill = allowNoneVal.booleanValue();
			}

			if ( allowGradientVal != null && allowGradientVal.booleanValue() != allowGradient ) {
				allowGradient = allowGradientVal.booleanValue();
			}

			// Rebuild the UI for the new selections

			this.removeAll();
			// The rebuild must follow the flag updates, because initUI and SwatchStrip read them
			// while building.
			initUI();

			// Update the chooser's selection to initial value

			SubxPaint initialValue = newAction.getCurrentValue();
			// A null current value keeps the previous selection instead of clearing it.
			if ( initialValue != null ) {
				panelSelectedPaint = initialValue;
			}
		}
	}

	@Override
	public SubxPaint getValue() {
		return panelSelectedPaint;
	}

	@Override
	public void setValue( SubxPaint paint ) {
		panelSelectedPaint = paint;
	}

	@Override
	public void fireAction() {
		// The none color is never recorded as a recent paint. Recording happens before listeners
		// are notified.
		if ( !PaintUtilities.isNoneColor( panelSelectedPaint ) ) {
			RecentPaints.getInstance().addPaint( panelSelectedPaint );
		}
		super.fireAction();
	}

	private static final Color sSwatchOutlineColor = Color.LIGHT_GRAY;
	/**
	 * The 1 px line plus 1 px empty inset takes 2 px per side, the same as the two 1 px lines of
	 * the active border. The fill area therefore does not shift when a swatch is highlighted.
	 */
	private static final Border sSwatchInactiveBorder = new CompoundBorder(
			new LineBorder( sSwatchOutlineColor ) , new EmptyBorder( new Insets( 1 , 1 , 1 , 1 ) ) );

	private static final Border sSwatchActiveBorder = new CompoundBorder(
			new LineBorder( Color.GRAY ) , new LineBorder( ColorUtilities.cSelectedColor ) );

	/**
	 * The most recently selected swatch in the chooser, or null if none.
	 */
	private ClickableSwatch lastSelectedSwatch = null;

	/**
	 * A paint swatch (color or gradient), which is also a button.
	 */
	@SuppressWarnings("serial")
	private class ClickableSwatch extends JButton {
		/** The fill of this swatch. */
		private final SubxPaint paint;

		/**
		 * Constructor: Creates a button painted with the given <code>paint</code>.
		 */
		public ClickableSwatch( Paint paint ) {
			// An AWT paint is converted once here, and the swatch stores only the SubxPaint form.
			this( PaintUtilities.convert( paint ) );
		}

		/**
		 * Constructor: Creates a button painted with the given <code>paint</code>.
		 */
		public ClickableSwatch( final SubxPaint paint ) {
			this.paint = paint;

			if ( PaintUtilities.isNoneColor( paint ) ) {
				setToolTipText( Messages.getString( "PaintChooserPanel_NoFill" ) );
			}

			setContentAreaFilled( false );
			setFocusPainted( false );
			setBorder( sSwatchInactiveBorder );
			addMouseListener( new MouseAdapter() {
				/**
				 * Highlight the swatch.
				 */
				@Override
				public void mouseEntered( MouseEvent ev ) {
					// Disallowed paints never highlight on hover. Exiting always unhighlights,
					// which is harmless when nothing was highlighted.
					if ( allowPaint( paint ) ) {
						highlight();
					}
				}

				/**
				 * Dehighlight the swatch.
				 */
				@Override
				public void mouseExited( MouseEvent ev ) {
					unHighlight();
				}
			} );

			addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent ev ) {
					// Clicks on disallowed paints are ignored and fire nothing.
					if ( allowPaint( paint ) ) {
						// Only the previous selection is unhighlighted. The clicked swatch keeps
						// whatever border the hover gave it.
						if ( lastSelectedSwatch != ClickableSwatch.this ) {
							if ( lastSelectedSwatch != null ) {
								lastSelectedSwatch.unHighlight();
							}

							lastSelectedSwatch = ClickableSwatch.this;
						}
						panelSelectedPaint = paint;
						fireAction();
					}
				}
			} );
		}

		/**
		 * Highlight this swatch to indicate active/selected state.
		 */
		public void highlight() {
			setBorder( sSwatchActiveBorder );
			repaint();
		}

		/**
		 * Unhighlight this swatch.
		 */
		public void unHighlight() {
			setBorder( sSwatchInactiveBorder );
			repaint();
		}

		@Override
		protected void paintComponent( Graphics g ) {
			// Drawing uses a copy so the antialiasing hint and stroke set below do not carry into
			// border painting. The copy is disposed in finally.
			Graphics2D g2d = (Graphics2D) g.create();
			try {
				Rectangle bounds = g2d.getClipBounds();

				// First, fill in white background
				g2d.setPaint( Color.WHITE );
				g2d.fill( bounds );

				// Fade paints that are not allowed
				SubxPaint fillPaint = allowPaint( paint ) ? paint : PaintUtilities
						.fade( paint , 0.5 );

				fillPaint.fill( g2d , bounds );

				// Strike through paints that are not allowed
				if ( !allowPaint( paint ) ) {
					g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING ,
						RenderingHints.VALUE_ANTIALIAS_ON );
					g2d.setPaint( Color.GRAY );
					g2d.setStroke( new BasicStroke( 1 ) );
					// For a 13 x 13 swatch this runs from (0,12) to (13,-1), a 45 degree diagonal
					// reaching just past the top edge.
					g2d.drawLine( 0 , getHeight() - 1 , getWidth() , -1 );
				}
			}
			finally {
				g2d.dispose();
			}
		}

		/**
		 * Determine if paint may be selected in the UI.
		 * Gradients are not allowed when the panel does not allow gradients, and the none color is
		 * not allowed when the panel does not allow no fill.
		 * 
		 * @return True if the paint is allowed, false otherwise. 
		 */
		private boolean allowPaint( SubxPaint paint ) {
			// The panel flags are read at call time, so the check follows flag changes made by
			// setAction.
			return ! ( ( !allowGradient && ( paint instanceof Gradient ) ) ||
					( !allowNoFill && PaintUtilities.isNoneColor( paint ) ) );
		}

		@Override
		public Dimension getPreferredSize() {
			// Preferred, minimum and maximum sizes are all 13 x 13, so the layout never stretches
			// or shrinks a swatch.
			return new Dimension( sSwatchSize_px , sSwatchSize_px );
		}

		@Override
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}

	/**
	 * A strip of swatches of different shade of the same color.
	 */
	@SuppressWarnings("serial")
	private class SwatchStrip extends JPanel {
		/**
		 * Constructor.
		 * 
		 * @param stock
		 *            the swatch colors to use in this strip
		 * @param stockGradient
		 *            the colors of the gradient swatch
		 */
		private SwatchStrip( Color[] stock , Color[] stockGradient ) {
			setOpaque( false );
			setLayout( new MigLayout( "insets 0, gap 0, wrap" ) );
			// Entries are added last-to-first, so index 0 ends at the bottom. For the gray row
			// this puts white on top and black at the bottom.
			for ( int i = stock.length - 1 ; i >= 0 ; --i ) {
				// The spacing is 6 / 3 = 2 px below each swatch, and 0 below the bottom one.
				add( new ClickableSwatch( stock[ i ] ) ,
					Printf.format( "gapbottom {0}" , i == 0 ? 0 : sInterColumnGap_px / 3 ) );
			}
			// The gradient swatch exists only if gradients were allowed when the strip was built.
			// It sits 6 px below the solid swatches.
			if ( allowGradient ) {
				ClickableSwatch gradientSwatch = new ClickableSwatch(
						new Gradient( Gradient.Type.Linear , Angle.cZero , stockGradient , new double[] {
								0d , 1d } ) );
				add( gradientSwatch , "gaptop " + ( sInterColumnGap_px ) );
			}
		}
	}

	/**
	 * A JButton that becomes opaque and darkens its text while the mouse is over it.
	 */
	@SuppressWarnings("serial")
	protected static class BlendedButton extends JButton {
		private static Border sBorder = new LineBorder( Color.GRAY , 1 );
		private static final Color sInactiveForegroundColor = Color.DARK_GRAY.darker().darker();

		/**
		 * Constructor.
		 * 
		 * @param label
		 *            the button label
		 */
		public BlendedButton( String label , Icon icon ) {
			this( label );
			setIcon( icon );
		}

		public BlendedButton( String label ) {
			super( label );
			setContentAreaFilled( false );
			// This background is painted only while highlight() makes the button opaque, since the
			// content area is never filled.
			setBackground( ColorUtilities.cSelectedColor );
			setBorder( sBorder );
			setFocusPainted( false );
			setForeground( sInactiveForegroundColor );

			addMouseListener( new MouseAdapter() {
				@Override
				public void mouseEntered( MouseEvent ev ) {
					highlight();
				}

				@Override
				public void mouseExited( MouseEvent ev ) {
					unHighlight();
				}
			} );
		}

		/**
		 * Highlight the button background.
		 */
		public void highlight() {
			setOpaque( true );
			setForeground( Color.BLACK );
			repaint();
		}

		/**
		 * Unhighlight the button background.
		 */
		public void unHighlight() {
			setOpaque( false );
			setForeground( sInactiveForegroundColor );
			repaint();
		}
	}

	/**
	 * A palette of recently used paints.
	 */
	@SuppressWarnings("serial")
	private class RecentPalette extends JPanel {
		/**
		 * Constructor.
		 * 
		 * @param contents the swatch paint store
		 */
		public RecentPalette( Collection<SubxPaint> contents ) {
			setOpaque( false );
			// Insets are 2 px at the top and 6 px at the bottom, leaving room inside the separator
			// lines drawn by paintComponent.
			setLayout( new MigLayout( "insets 2 0 6 0, gapy 0" ) );
			JLabel recentLabel = new JLabel( Messages.getString( "PaintChooserPanel_Recent" ) ,
				SwingConstants.CENTER );
			recentLabel.setFont( getFont().deriveFont( 11f ) );
			add( recentLabel , "gapbottom 2, pushx, growx, wrap" );
			JPanel swatchesPanel = new JPanel( new MigLayout( Printf.format(
				"insets 0, gapx {0}, wrap {1}" , sInterColumnGap_px , stockColors.length ) ) );
			swatchesPanel.setOpaque( false );
			for ( SubxPaint paint : contents ) {
				swatchesPanel.add( new ClickableSwatch( paint ) );
			}
			add( swatchesPanel , "push, grow" );
		}

		/**
		 * Block off with separator lines.
		 * 
		 * @param g the graphics to use
		 */
		@Override
		protected void paintComponent( Graphics g ) {
			Graphics2D g2d = (Graphics2D) g;

			// draw two lines
			g2d.setPaint( new LinearGradientPaint( 0f , 0f , getWidth() , 0f , new float[] { 0f ,
					0.5f , 1f } , new Color[] { Color.LIGHT_GRAY , Color.DARK_GRAY ,
					Color.LIGHT_GRAY } ) );
			g2d.drawLine( 0 , 0 , getWidth() , 0 );
			// The bottom line sits at height - 1 so it stays inside the component bounds.
			g2d.drawLine( 0 , getHeight() - 1 , getWidth() , getHeight() - 1 );
		}
	}
}
