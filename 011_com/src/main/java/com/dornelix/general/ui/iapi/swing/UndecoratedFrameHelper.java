/*
 * Recolors title bar component trees for the active or inactive state, using colors looked up in
 * UIManager, and builds window borders. Active windows get a drop shadow around a gray line;
 * inactive windows get the same gray line inside an empty border as wide as the shadow.
 * WindowActivationHandler passes activation and deactivation events on to the window's
 * updateActiveWindow.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.border.DropShadowBorder;

/** Helper methods for undecorated windows */
public class UndecoratedFrameHelper {

	public static void updateColorsForActiveFrame(Component component, boolean active) {
		Color bg = active ? UIManager.getDefaults().getColor("logoDarkBackground") : UIManager.getDefaults().getColor("windowInactiveBackground");
		Color fg = active ? UIManager.getDefaults().getColor("logoForeground") : UIManager.getDefaults().getColor("windowInactiveForeground");
		
		updateColors(component, fg, bg);
	}

	/**
	 * Colors are set on the component before its children, then applied recursively to every
	 * descendant.
	 */
	public static void updateColors(Component comp, Color fg, Color bg) {
		comp.setBackground(bg);
		comp.setForeground(fg);
		if (comp instanceof Container) {
			Arrays.stream(((Container) comp).getComponents()).forEach(c -> updateColors(c, fg, bg));
		}
		
	}
	
	public static Border createBorder(IUndecoratedWindow window, boolean active) {
		
		int shadowSize = 5;

		boolean isRight = true;
		boolean isLeft = true;
		boolean isTop = true;
		boolean isBottom = true;
		// The drop shadow is gray, 5 px wide, 0.4 opacity and 12 corner size, and is drawn on all
		// four sides in the order top, left, bottom, right.
		if (active)
			return new CompoundBorder(
							new DropShadowBorder(
									Color.GRAY,
									shadowSize,
									0.4f, 12,
									isTop, isLeft, isBottom, isRight
							),
							LineBorder.createGrayLineBorder() );
		else{
			// inactive windows keep the shadow's space without drawing it
			int topBottom = shadowSize;
			int left = shadowSize;
			int right = shadowSize;
			
			return new CompoundBorder(
					new EmptyBorder(
							topBottom, left, topBottom, right
					),
					LineBorder.createGrayLineBorder() );
		}
	}


	/** handler listens to activation events of a specified window (frame or dialog) */
	public static class WindowActivationHandler extends WindowAdapter  {

		/** The window */
		protected IUndecoratedWindow window;

		/** Constructs a new handler for the given window */
		public WindowActivationHandler(IUndecoratedWindow window) {
			this.window = window;
		}

		/** updates active state */
		@Override
		public void windowActivated(WindowEvent e) {
			// Activation and deactivation both call the same method, and the window works out its
			// current state itself.
			window.updateActiveWindow();
		}

		/** updates active state */
		@Override
		public void windowDeactivated(WindowEvent e) {
			window.updateActiveWindow();
		}
	}

}
