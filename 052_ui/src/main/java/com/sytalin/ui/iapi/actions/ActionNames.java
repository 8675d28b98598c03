/*
 * Name constants and accelerator keys for the UI's actions. Each action name is a string key, and
 * each key binding pairs a KeyStroke with the text shown for it.
 */
package com.sytalin.ui.iapi.actions;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ActionNames {
    public static final String cAppBringAllWindowsFront = "AppBringAllWindowsFront";
    public static final String cCellNumberFormatProp = "CellNumberFormatProp";
    public static final String cDocInsertMatrix = "DocInsertMatrix";
    /**
     * The value, not the constant's name, is what gets matched, so this action is looked up as
     * DocInsertFolder.
     */
    public static final String cDocNewFolder = "DocInsertFolder";
    public static final String cEditMoveUp = "EditMoveUp";
    public static final String cEditMoveDown = "EditMoveDown";
    public static final String cViewInsertCategory = "ViewInsertCategory";
    public static final String cViewInsertChartView = "ViewInsertChartView";
    public static final String cViewInsertMatrixView = "ViewInsertMatrixView";
    public static final String cViewManageDescriptors = "ViewManageDescriptors";
    public static final String cViewLockSetup = "ViewLockSetup";
    public static final String cViewMinimizeWindow = "ViewMinimizeWindow";
    public static final String cToggleView = "ToggleView";
    public static final String cEditCopy = "EditCopy";
    public static final String cEditCut = "EditCut";
    public static final String cEditDelete = "EditDelete";
    public static final String cEditPaste = "EditPaste";

    /**
     * Formatting actions for fill, line and spacing properties.
     */
    public static final String cFillColor = "FillColor";
    public static final String cFillPattern = "FillPattern";
    public static final String cLineColor = "LineColor";
    public static final String cLineEnd = "LineEnd";
    public static final String cLinePattern = "LinePattern";
    public static final String cLineSpacing = "LineSpacing";
    public static final String cLineThickness = "LineThickness";

    /**
     * A modifier mask of 0 binds bare F3, with no Shift, Ctrl or Alt held down.
     */
    public static final KeyStroke cAppFormatToolboxAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
    /**
     * Display text for the binding above; the two must be changed together to stay in agreement.
     */
    public static final String cAppFormatToolboxAcceleratorString = "F3";
    
    // F1 accelerator key for help
    public static final KeyStroke cHelpAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    /**
     * Display text for cHelpAccelerator; keep it in step with the F1 keystroke.
     */
    public static final String cHelpAccelerationString = "F1";
    

}
