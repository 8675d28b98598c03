/*
 * Registers, when the plugin starts, a named XML tag for the interaction-mode enum and a label,
 * group, boolean flag and order number for each canvas, shape, line and group property, and
 * removes each of those entries again when it stops. The start method looks up the group names
 * once, then passes every property with its label, group, flag and order to the shared label
 * registry. The stop method unregisters the same enum and the same properties in the same order.
 * The two methods must be kept in step: a registration added to start needs its matching
 * unregister call in stop.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.IHasRotation;
import com.dornelix.canvas.core.api.IHasTitleBar;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.api.XHasCanvasLine;
import com.dornelix.canvas.core.api.XHasSize;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.iapi.XHasXY;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.line.XHasLineDecorations;
import com.dornelix.canvas.core.iapi.shape.IInvertableShape;
import com.dornelix.canvas.core.iapi.shape.X3DShape;
import com.dornelix.canvas.core.iapi.shape.XArrow;
import com.dornelix.canvas.core.iapi.shape.XBorder;
import com.dornelix.canvas.core.iapi.shape.XBrace;
import com.dornelix.canvas.core.iapi.shape.XBracket;
import com.dornelix.canvas.core.iapi.shape.XDoubleBracket;
import com.dornelix.canvas.core.iapi.shape.XHasArrowHead;
import com.dornelix.canvas.core.iapi.shape.XHasRoundedCorners;
import com.dornelix.canvas.core.iapi.shape.XParallelogram;
import com.dornelix.canvas.core.iapi.shape.XPolygon;
import com.dornelix.canvas.core.iapi.shape.XStar;
import com.dornelix.canvas.core.iapi.shape.XTrapezoid;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.IHasDirection;
import com.dornelix.general.core.api.property.IHasVisibility;
import com.dornelix.general.core.api.property.IHideable;
import com.dornelix.general.core.iapi.property.XXMLTagRegistry;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

/**
 * Overrides start, stop and getId from the framework's plugin adapter; all the state it touches
 * lives in the two static registry instances, none in fields of its own.
 */
public class Plugin extends IPlugin.Adapter {

  /**
   * @see com.dornelix.framework.IPlugin#start()
   */
  @Override
  public void start() throws Exception {
    // register enums
    XXMLTagRegistry.cInstance.register(XCanvasComponent.InteractionMode.class,
        "com.dornelix.canvas.ui.iapi.XCanvasComponent.InteractionMode"); //$NON-NLS-1$

    // register property labels/groups/order
    final String snaps = Messages.getString("Plugin_Snaps_grouping"); //$NON-NLS-1$
    // Each group name is looked up once and held in a local, so every property of a group passes
    // the same string even though a group's members are spread through start rather than kept
    // together.
    final String canvas = Messages.getString("Plugin_Canvas_grouping"); //$NON-NLS-1$
    final String general = Messages.getString("Plugin_General_grouping"); //$NON-NLS-1$
    final String canvasEntity =
        Messages.getString("Plugin_CanvasEntity_grouping"); //$NON-NLS-1$
    final String line = Messages.getString("Plugin_Line_grouping"); //$NON-NLS-1$
    final String roundedCorners =
        Messages.getString("Plugin_RoundedCorners_grouping"); //$NON-NLS-1$
    final String shape = Messages.getString("Plugin_Shape_grouping"); //$NON-NLS-1$
    final String bracket = Messages.getString("Plugin_Bracket_grouping"); //$NON-NLS-1$
    final String arrow = Messages.getString("Plugin_Arrow_grouping"); //$NON-NLS-1$
    final String group = Messages.getString("Plugin_Group_grouping"); //$NON-NLS-1$
    final String background = Messages.getString("Plugin_Background_grouping"); //$NON-NLS-1$
    // Snap and alignment settings share the snaps group, with order values of horizontal alignment
    // 0, vertical alignment 1, grid snap 2, point snaps 3, line snaps 4 and other snaps 5; gap
    // snap also has order 4 and is the one snaps entry passed the flag false.
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.gapSnapOn,
            Messages.getString("Plugin_GapSnap_label"), //$NON-NLS-1$
            snaps, false, 4);
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.gridSnapOn,
            Messages.getString("Plugin_GridSnap_label"), //$NON-NLS-1$
            snaps, true, 2);
    // Grid visibility takes order 0 in the canvas group, ahead of grid size at 1 and zoom at 2,
    // which are registered further down.
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.gridVisible,
            Messages.getString("Plugin_GridVisible_label"), //$NON-NLS-1$
            canvas, true, 0);
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.horizontalAlignmentOn,
            Messages.getString("Plugin_HorizontalAlignment_label"), //$NON-NLS-1$
            snaps, true, 0);
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.lineSnapOn,
            Messages.getString("Plugin_LineSnaps_label"), //$NON-NLS-1$
            snaps, true, 4);
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.pointSnapOn,
            Messages.getString("Plugin_PointSnaps_label"), //$NON-NLS-1$
            snaps, true, 3);
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.specialSnapOn,
            Messages.getString("Plugin_OtherSnaps_label"), //$NON-NLS-1$
            snaps, true, 5);
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.verticalAlignmentOn,
            Messages.getString("Plugin_VerticalAlignment_label"), //$NON-NLS-1$
            snaps, true, 1);
    // Location is the only property placed in the general group, passed the flag false and order
    // 1000.
    XPropertyLabelRegistry.cInstance
        .register(IHasLocation.location,
            Messages.getString("Plugin_Location_label"), //$NON-NLS-1$
            general, false, 1000);

    // Grid size is registered apart from the other grid entries, yet its order 1 puts it between
    // grid visibility 0 and zoom 2 in the canvas group.
    XPropertyLabelRegistry.cInstance
        .register(XInternalCanvas.gridSize,
            Messages.getString("Plugin_GridSize_label"), //$NON-NLS-1$
            canvas, true, 1);
    // The zoom box of the window's toolbar shows and sets the zoom, so the pane leaves it out.
    XPropertyLabelRegistry.cInstance
        .register(XCanvas.zoom,
            Messages.getString("Plugin_Zoom_label"), //$NON-NLS-1$
            canvas, false, 2);

    // Rotation's order of 1000 is the largest in the canvas-entity group, above x 0, y 1, width 2,
    // height 3 and constrain aspect ratio 4; hidden and visible also use 1000 there.
    XPropertyLabelRegistry.cInstance
        .register(IHasRotation.rotation,
            Messages.getString("Plugin_Rotation_label"), //$NON-NLS-1$
            canvasEntity, true, 1000);

    // The x and y labels are literal strings instead of message lookups, so they read the same in
    // every locale.
    XPropertyLabelRegistry.cInstance.register(XHasXY.x, "x", //$NON-NLS-1$
        canvasEntity, true, 0);
    XPropertyLabelRegistry.cInstance.register(XHasXY.y, "y", //$NON-NLS-1$
        canvasEntity, true, 1);

    // The line decoration orders pair each decoration with its size, which is registered further
    // down: first decoration 10, its size 11, last decoration 12, its size 13, all after line type
    // at 0.
    XPropertyLabelRegistry.cInstance
        .register(XHasLineDecorations.firstPointDecoration,
            Messages.getString("Plugin_FirstPointDecoration_label"), //$NON-NLS-1$
            line, true, 10);
    XPropertyLabelRegistry.cInstance
        .register(XHasLineDecorations.lastPointDecoration,
            Messages.getString("Plugin_LastPointDecoration_label"), //$NON-NLS-1$
            line, true, 12);
    // Line type takes order 0, the smallest value in the line group.
    XPropertyLabelRegistry.cInstance
        .register(XHasCanvasLine.lineType,
            Messages.getString("Plugin_LineType_label"), //$NON-NLS-1$
            line, true, 0);
    // Corner arc ratio is the only entry in the rounded-corners group.
    XPropertyLabelRegistry.cInstance
        .register(XHasRoundedCorners.cornerArcRatio,
            Messages.getString("Plugin_ArcRatio_label"), //$NON-NLS-1$
            roundedCorners, true, 1000);
    // Width 2 and height 3 follow x 0 and y 1 in the canvas-entity group, with the aspect ratio
    // lock right after at 4.
    XPropertyLabelRegistry.cInstance
        .register(XHasSize.objectWidth,
            Messages.getString("Plugin_Width_label"), //$NON-NLS-1$
            canvasEntity, true, 2);
    XPropertyLabelRegistry.cInstance
        .register(XHasSize.objectHeight,
            Messages.getString("Plugin_Height_label"), //$NON-NLS-1$
            canvasEntity, true, 3);
    XPropertyLabelRegistry.cInstance
        .register(XHasSize.constrainAspectRatio,
            Messages.getString("Plugin_Constrain_label"), //$NON-NLS-1$
            canvasEntity, true, 4);
    // The decoration sizes take the odd orders 11 and 13 so each one follows its decoration's even
    // order.
    XPropertyLabelRegistry.cInstance
        .register(XHasLineDecorations.firstPointDecorationSize,
            Messages.getString("Plugin_FirstPointDecorationSize_label"), //$NON-NLS-1$
            line, true, 11);
    XPropertyLabelRegistry.cInstance
        .register(XHasLineDecorations.lastPointDecorationSize,
            Messages.getString("Plugin_LastPointDecorationSize_label"), //$NON-NLS-1$
            line, true, 13);
    // Star points, inverted shapes, trapezoid short side, star inner radius ratio, polygon sides,
    // brace vertical center, parallelogram angle, direction, depth and border thickness all use
    // order 1000 in the shape group, so the order number does not tell these entries apart.
    XPropertyLabelRegistry.cInstance
        .register(XStar.cVerticesProperty,
            Messages.getString("Plugin_Points_label"), //$NON-NLS-1$
            shape, true, 1000);
    XPropertyLabelRegistry.cInstance
        .register(IInvertableShape.cInvertedProperty,
            Messages.getString("Plugin_Inverted_label"), shape, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(XTrapezoid.cShortSideLengthProperty,
            Messages.getString("Plugin_ShortSideLength_label"), shape, true, //$NON-NLS-1$
            1000);
    XPropertyLabelRegistry.cInstance
        .register(XStar.cInnerRadiusRatioProperty,
            Messages.getString("Plugin_InnerRadiusRatio_label"), shape, //$NON-NLS-1$
            true, 1000);
    // Bracket style and curvature, together with the double bracket's spacing below, form the
    // bracket group, each at order 1000.
    XPropertyLabelRegistry.cInstance
        .register(XBracket.cStyleProperty,
            Messages.getString("Plugin_Style_label"), bracket, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(XBracket.cCurvatureProperty,
            Messages.getString("Plugin_Curvature_label"), bracket, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(XPolygon.cSidesProperty,
            Messages.getString("Plugin_Sides_label"), shape, true, 1000); //$NON-NLS-1$
      XPropertyLabelRegistry.cInstance
        .register(XBrace.cVerticalCenterProperty,
            Messages.getString("Plugin_VerticalCenter_label"), shape, true,  //$NON-NLS-1$
            1000);
    XPropertyLabelRegistry.cInstance.register(XDoubleBracket.cSpacingProperty,
        Messages.getString("Plugin_BracketSpacing_label"), bracket, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(XParallelogram.cAcuteAngleProperty,
            Messages.getString("Plugin_AcuteAngle_label"), shape, true, 1000); //$NON-NLS-1$
    // Arrow length and shaft thickness are the only two entries in the arrow group, both at order
    // 1000.
    XPropertyLabelRegistry.cInstance
        .register(XHasArrowHead.cArrowLengthProperty,
            Messages.getString("Plugin_ArrowLength_label"), arrow, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(XArrow.cShaftThicknessProperty,
            Messages.getString("Plugin_ShaftThickness_label"), arrow, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(IHasDirection.cDirectionProperty,
            Messages.getString("Plugin_Direction_label"), shape, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(X3DShape.cDepthProperty,
            Messages.getString("Plugin_Depth_label"), shape, true, 1000); //$NON-NLS-1$
    XPropertyLabelRegistry.cInstance
        .register(XBorder.cBorderThicknessProperty,
            Messages.getString("Plugin_BorderThickness_label"), shape, true, //$NON-NLS-1$
            1000);
    // Shape type and the text of a text object join the shape group at order 1000 as well.
    XPropertyLabelRegistry.cInstance
        .register(XShape.shapeType,
            Messages.getString("Plugin_ShapeType_label"), shape, true, //$NON-NLS-1$
            1000);

    XPropertyLabelRegistry.cInstance
        .register(XTextObject.text,
            Messages.getString("Plugin_ShapeText_label"), shape, true, //$NON-NLS-1$
            1000);

    // Hidden and visible both go to the canvas-entity group with the flag true and order 1000.
    XPropertyLabelRegistry.cInstance
        .register(IHideable.hidden,
            Messages.getString("Plugin_Hidden_label"), canvasEntity, true, //$NON-NLS-1$
            1000);
    XPropertyLabelRegistry.cInstance
        .register(IHasVisibility.visible,
            Messages.getString("Plugin_Visible_label"), canvasEntity, true, //$NON-NLS-1$
            1000);

    // The title bar flag, source title, title bar paint and group padding form the group group,
    // each at 1000; the display title registered among them goes elsewhere.
    XPropertyLabelRegistry.cInstance
        .register(IHasTitleBar.showTitleBar,
            Messages.getString("Plugin_ShowTitleBar_label"), group, true, //$NON-NLS-1$
            1000);

    XPropertyLabelRegistry.cInstance
        .register(IHasTitleBar.sourceTitle,
            Messages.getString("Plugin_Title_label"), group, true, //$NON-NLS-1$
            1000);

    // Display title is the one entry whose label and group are both literal strings rather than
    // message lookups, and it is passed the flag false.
    XPropertyLabelRegistry.cInstance
        .register(IHasTitleBar.displayTitle,
            "Display Title", "Hidden", false, //$NON-NLS-1$ //$NON-NLS-2$
            1000);

    XPropertyLabelRegistry.cInstance
        .register(IHasTitleBar.titleBarPaint,
            Messages.getString("Plugin_TitleBarPaint_label"), group, true, //$NON-NLS-1$
            1000);

    XPropertyLabelRegistry.cInstance
        .register(XGroup.padding,
            Messages.getString("Plugin_GroupPadding_label"), group, true, //$NON-NLS-1$
            1000);

    // Brace text width joins the shape group, apart from the other brace entry registered earlier.
    XPropertyLabelRegistry.cInstance
        .register(XBrace.textWidth,
            Messages.getString("Plugin_BraceTextWidth_label"), shape, true, //$NON-NLS-1$
            1000);

          
    // Use default background takes order 0, ahead of the two effective values at 1000 in the
    // background group.
    XPropertyLabelRegistry.cInstance
        .register(XCanvas.useDefaultBackground,
            Messages.getString("Plugin_UseBackgroundProperty_label"), background, true, //$NON-NLS-1$
            0);

    // The effective fill and background image have literal labels and the flag false, like the
    // display title entry.
    XPropertyLabelRegistry.cInstance.register(
        XInternalCanvas.effectiveFill, "Effective Fill", background, false, 1000); //$NON-NLS-1$
    
    XPropertyLabelRegistry.cInstance.register(
        XInternalCanvas.effectiveBackgroundImage, "Effective Background Image", background, false, 1000); //$NON-NLS-1$

  }

  /**
   * @see com.dornelix.framework.IPlugin#stop()
   */
  @Override
  public void stop() throws Exception {

    // deregister enums
    XXMLTagRegistry.cInstance.unregister(XCanvasComponent.InteractionMode.class);

    // deregister property labels/groups/order
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.gapSnapOn);
    // Removal follows start entry for entry, so comparing the two lists side by side shows any
    // missing or extra call.
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.gridSnapOn);
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.gridVisible);
    XPropertyLabelRegistry.cInstance
        .unregister(XInternalCanvas.horizontalAlignmentOn);
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.lineSnapOn);
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.pointSnapOn);
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.specialSnapOn);
    XPropertyLabelRegistry.cInstance
        .unregister(XInternalCanvas.verticalAlignmentOn);
    // Location, grid size and zoom come out in the order they went in, though they belong to
    // different groups.
    XPropertyLabelRegistry.cInstance.unregister(IHasLocation.location);
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.gridSize);
    XPropertyLabelRegistry.cInstance.unregister(XCanvas.zoom);
    XPropertyLabelRegistry.cInstance.unregister(IHasRotation.rotation);
    XPropertyLabelRegistry.cInstance.unregister(XHasXY.x);
    XPropertyLabelRegistry.cInstance.unregister(XHasXY.y);
    XPropertyLabelRegistry.cInstance
        .unregister(XHasLineDecorations.firstPointDecoration);
    XPropertyLabelRegistry.cInstance
        .unregister(XHasLineDecorations.lastPointDecoration);
    XPropertyLabelRegistry.cInstance.unregister(XHasCanvasLine.lineType);
    XPropertyLabelRegistry.cInstance
        .unregister(XHasRoundedCorners.cornerArcRatio);
    XPropertyLabelRegistry.cInstance.unregister(XHasSize.objectWidth);
    XPropertyLabelRegistry.cInstance.unregister(XHasSize.objectHeight);
    XPropertyLabelRegistry.cInstance.unregister(XHasSize.constrainAspectRatio);
    XPropertyLabelRegistry.cInstance
        .unregister(XHasLineDecorations.firstPointDecorationSize);
    XPropertyLabelRegistry.cInstance
        .unregister(XHasLineDecorations.lastPointDecorationSize);
    // The shape-group and bracket-group entries are removed in the same order they were
    // registered, group membership making no difference here.
    XPropertyLabelRegistry.cInstance.unregister(XStar.cVerticesProperty);
    XPropertyLabelRegistry.cInstance
        .unregister(IInvertableShape.cInvertedProperty);
    XPropertyLabelRegistry.cInstance
        .unregister(XTrapezoid.cShortSideLengthProperty);
    XPropertyLabelRegistry.cInstance.unregister(XStar.cInnerRadiusRatioProperty);
    XPropertyLabelRegistry.cInstance.unregister(XBracket.cStyleProperty);
    XPropertyLabelRegistry.cInstance.unregister(XBracket.cCurvatureProperty);
    XPropertyLabelRegistry.cInstance.unregister(XPolygon.cSidesProperty);
    XPropertyLabelRegistry.cInstance.unregister(XBrace.cVerticalCenterProperty);
    XPropertyLabelRegistry.cInstance.unregister(XDoubleBracket.cSpacingProperty);
    XPropertyLabelRegistry.cInstance
        .unregister(XParallelogram.cAcuteAngleProperty);
    XPropertyLabelRegistry.cInstance
        .unregister(XHasArrowHead.cArrowLengthProperty);
    XPropertyLabelRegistry.cInstance
        .unregister(XArrow.cShaftThicknessProperty);
    XPropertyLabelRegistry.cInstance.unregister(IHasDirection.cDirectionProperty);
    XPropertyLabelRegistry.cInstance.unregister(X3DShape.cDepthProperty);
    XPropertyLabelRegistry.cInstance.unregister(XBorder.cBorderThicknessProperty);
    XPropertyLabelRegistry.cInstance.unregister(XShape.shapeType);
    XPropertyLabelRegistry.cInstance.unregister(XTextObject.text);
    XPropertyLabelRegistry.cInstance.unregister(IHideable.hidden);
    XPropertyLabelRegistry.cInstance.unregister(IHasVisibility.visible);
    XPropertyLabelRegistry.cInstance.unregister(IHasTitleBar.showTitleBar);
    XPropertyLabelRegistry.cInstance.unregister(IHasTitleBar.sourceTitle);
    // Display title is removed like every other entry, despite its literal label and group at
    // registration.
    XPropertyLabelRegistry.cInstance.unregister(IHasTitleBar.displayTitle);
    XPropertyLabelRegistry.cInstance.unregister(IHasTitleBar.titleBarPaint);
    XPropertyLabelRegistry.cInstance.unregister(XGroup.padding);
    XPropertyLabelRegistry.cInstance.unregister(XBrace.textWidth);
    XPropertyLabelRegistry.cInstance.unregister(XCanvas.useDefaultBackground);
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.effectiveFill);
    // This last call matches the last registration in start; a property added at the end of start
    // belongs after it.
    XPropertyLabelRegistry.cInstance.unregister(XInternalCanvas.effectiveBackgroundImage);
  }

  @Override
  public String getId() {
    // A literal constant, so every call and every instance return the same identifier.
    return "com.dornelix.canvas.ui"; //$NON-NLS-1$
  }

}
