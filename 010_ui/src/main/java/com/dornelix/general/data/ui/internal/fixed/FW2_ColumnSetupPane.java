/*
 * Lets the user split the chosen fixed width file into columns by moving boundaries drawn over its
 * first lines. A local list of fields, each with a start and a width, mirrors the source's fields.
 * Edits replace entries in that list with new field objects, and setFields pushes the whole list
 * back to the source. DataView shows up to 50 lines in a monospaced font with a blue line at each
 * field end, and its mouse handler turns clicks and drags into splits, merges and moves. Markers
 * are cached per field index, dropped whenever the list changes, and rebuilt on demand.
 */
package com.dornelix.general.data.ui.internal.fixed;

import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthField;
import com.dornelix.general.data.core.iapi.fixed.XFixedWidthFileDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.iapi.KeyboardUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Wizlet to set up columns for fixed width file data sources. This calls
 * functions on XFixedWidthFileDataSource, and resets out data model as needed.
 * 
 * This pane handles a representation of the data read from the file selected by
 * FW1_FilePane. It allows users to assert boundaries for the data
 * elements so that the text is mapped correctly.
 * 
 */
public class FW2_ColumnSetupPane
        extends DataSourceWizletPane
{
    /**
     * Special class for visual markers to indicate the end of a field.
     */
    private class Marker
            implements Comparable<Marker>
    {
        /**
         * Index into fields, captured when the marker is built. The marker reads its field through
         * this index, so it follows a field object replaced in that slot, but it no longer matches
         * once fields are inserted or removed. That is why the cache is cleared after such edits.
         */
        int fieldIndex;

        Marker(XFixedWidthField field)
        {
            fieldIndex = fields.indexOf(field);
        }

        public int compareTo(Marker o)
        {
            // Orders markers by their end position in characters.
            return getLocation() - o.getLocation();
        }

        /**
         * Returns true if the end of this marker, or row position, can be
         * changed to another location.
         * 
         * @param newLocation
         * @return
         */
        public boolean canSetLocation(int newLocation)
        {
            // A new end must lie strictly after this field's start and strictly before the next
            // field's end, so neither field drops to zero width. The last field has no next field
            // and cannot move. Example: a field at 0 width 5 with the next at 5 width 3 accepts
            // locations 1 to 7, but not 0 or 8.
            if (newLocation <= getField().getStart())
                return false;
            if (fieldIndex + 1 >= fields.size())
                return false;
            if (newLocation >= fields.get(fieldIndex + 1).getStart() + fields.get(fieldIndex + 1).getWidth())
                return false;

            return true;
        }

        private XFixedWidthField getField()
        {
            return fields.get(fieldIndex);
        }

        int getLocation()
        {
            // The end is exclusive: a field starting at 4 with width 6 ends at 10, where the next
            // field begins.
            return getField().getStart()
                    + getField().getWidth();
        }
    }

    /**
     * Working copy of the source's fields in order. It is reloaded from the source in
     * updateFromFields and written back by setFields.
     */
    List<XFixedWidthField>         fields     = new ArrayList<XFixedWidthField>();

    private DataView        dataView;

    /**
     * Constructor
     */
    public FW2_ColumnSetupPane()
    {
        setLayout(new MigLayout("", "[fill, grow]", "[]10[]"));
        String msgStr = Messages.getString("FW2_ColumnSetupPane_HelpMsg");

        add(getHelpArea(msgStr), "pushx, wrap");

        dataView = new DataView();
        JScrollPane scrollPane = new JScrollPane(dataView);

        add(scrollPane, "pushx, growy");

        setNextPane(new FW3_DataTypePane());
    }

    public XFixedWidthFileDataSource getSource()
    {
        return (XFixedWidthFileDataSource) super.getSource();
    }
    
    public void setFields()
    {
        // Sends the whole local list to the source after an edit; drags skip this until the drop.
        getSource().setFields(fields);
    }

    /**
     * Update from current configuration. This updates based on the full field list as determined by 
     * {@link XFixedWidthFileDataSource}.
     */
    public void updateFromFields()
    {
        // Clearing first makes the local list match the source's list rather than adding to it.
        fields.clear();
        fields.addAll(getSource().getFields());
        // Drops the cached markers and repaints, so the boundaries follow the new list.
        dataView.update();
    }
    
    /**
     * Retrieve the field associated with the specified charIndex if any.
     * 
     * @param charIndex
     * @return the field, or null if none.
     */
    protected XFixedWidthField getField(int charIndex)
    {
        for (XFixedWidthField field : fields)
        {
            // Matches on a field's end, not on a position inside it, so only a position exactly on
            // a boundary finds a field.
            if (charIndex == field.getStart() + field.getWidth())
            {
                return field;
            }
        }
        return null;
    }

    
    protected void removeField(int charIndex)
    {
        // Looks up the field ending at this character; any other position does nothing.
        XFixedWidthField field = getField(charIndex);
        
        if (field != null)
        {
            removeField(field);
        }
    }

    /**
     * Remove a field.  It must be one of the managed fields.
     * 
     * @param field
     */
    protected void removeField(XFixedWidthField field)
    {
        // The field must be in the list. Removing it merges its characters into the following
        // field, which keeps its own name and type.
        int fieldIndex = fields.indexOf(field);
        
        // If this is the first field, then shift to the next.
        if (fieldIndex == 0 && fields.size() > 1)
        {
            // Example: with fields at 0 width 5 and 5 width 3, removing the first leaves one field
            // at 0 width 8, with the second field's name and type.
            fields.remove(0);
            
            XFixedWidthField nextField = fields.get(0);
            XFixedWidthField spliceField = XFixedWidthField.cFactory.create(
                    nextField.getName(),
                    nextField.getType(), 0, nextField.getWidth() + field.getWidth());
            fields.set(0, spliceField);
        }
        // If this is any field other than the last one, then remove this field, 
        // and update the field following it to incorporate its contents
        else if (fieldIndex < fields.size() - 1)
        {
            // Example: with fields at 0 width 5, 5 width 3 and 8 width 4, removing the middle one
            // leaves 0 width 5 and a field at 5 width 7 with the third field's name and type.
            XFixedWidthField nextField = fields.get(fieldIndex + 1);
            XFixedWidthField spliceField = XFixedWidthField.cFactory.create(
                    nextField.getName(),
                    nextField.getType(), field.getStart(), nextField.getWidth() + field.getWidth());
            // The removal shifts the next field down into this index, so the set replaces it with
            // the merged field.
            fields.remove(fieldIndex);
            fields.set(fieldIndex, spliceField);
        }
        // The case of removing the last field has no effect; ignore for now.
        else
        {
            // A single field, or the last field, has no following field to absorb it, so the list
            // and the source stay unchanged.
            return;
        }
        
        setFields();
    }
    
    /**
     * Inserts a field at the specified charIndex.
     * 
     * @param charIndex
     */
    protected void insertField(int charIndex)
    {
        int index = 0;
        XFixedWidthField target = null;
        // Finds the field that strictly contains charIndex. A position on a field's start or end
        // is already a boundary and leaves the list unchanged.
        for (; index < fields.size(); index++)
        {
            XFixedWidthField field = fields.get(index);
            if (charIndex > field.getStart() && charIndex < field.getStart() + field.getWidth())
            {
                target = field;
                break;
            }
        }
        
        if (target != null)
        {
            // Example: a field at 4 width 6 split at 7 gives a left field at 4 width 3 and a right
            // one at 7 width 3. Both keep the type and get no name.
            XFixedWidthField leftField = XFixedWidthField.cFactory.create(
                null,
                target.getType(), target.getStart(), charIndex - target.getStart());

            XFixedWidthField rightField = XFixedWidthField.cFactory.create(
                null,
                target.getType(), charIndex, target.getStart() + target.getWidth() - charIndex);
            
            // The left half takes the old slot and the right half goes just after it, so the list
            // stays ordered by start.
            fields.set(index, leftField);
            fields.add(index + 1, rightField);
            
            setFields();
        }
    }

    /**
     * Adjust the location of the specified field's end point.
     * 
     * @param field
     * @param targetIndex
     */
    protected void adjustFieldLocation(XFixedWidthField field,
            int targetIndex, boolean setOnSource)
    {
        // The last field has no neighbour to give or take width, so its end never moves here.
        int index = fields.indexOf(field);
        if (index + 1 < fields.size())
        {
            XFixedWidthField nextField = fields.get(index + 1);
            // Same bounds as Marker.canSetLocation. Example: a field at 0 width 5 with the next at
            // 5 width 3 and target 6 gives 0 width 6 and a next field at 6 width 2, so the pair
            // still ends at 8.
            if (targetIndex > field.getStart() && targetIndex < nextField.getStart() + nextField.getWidth())
            {
                XFixedWidthField newField = XFixedWidthField.cFactory.create(
                        field.getName(),
                        field.getType(), field.getStart(), targetIndex - field.getStart());
                fields.set(index, newField);
                
                XFixedWidthField newNextField = XFixedWidthField.cFactory.create(
                        nextField.getName(),
                        nextField.getType(), targetIndex, nextField.getStart() + nextField.getWidth() - targetIndex);
                fields.set(index + 1, newNextField);
                
                // During a drag only the local list changes, for live repainting; the drop calls
                // again with true to store the result on the source.
                if (setOnSource)
                {
                    setFields();
                }
            }
        }
    }

    /**
     * Updates wizlet.
     */
    protected void _update()
    {
        super._update();
        // Without preview data, the text and the fields are left as they were.
        if (getSource().hasPreviewData())
        {
            // The text is reloaded before the fields, so the boundaries are drawn over the current
            // file.
            dataView.refreshText();
            updateFromFields();
        }
    }

    /**
     * Views raw text in order to visualize the current dispersion of
     * columns.
     */
    private class DataView
            extends JTextArea
            implements IUpdatable
    {
        /**
         * Pixel width of one character, set from the font on each paint. It is -1 until the first
         * paint, and every pixel-to-character conversion divides by it.
         */
        private int     charWidth = -1;
        protected List<Marker> markers = new ArrayList<Marker>();

        /**
         * Constructor
         */
        DataView()
        {
            // A fixed pitch font gives every column the same width, so a character index times
            // charWidth is a boundary's x position.
            setFont(new Font("Monospaced", Font.PLAIN, 12));
            setLineWrap(false);
            setEditable(false);

            MouseHandler handler = new MouseHandler();
            addMouseListener(handler);
            addMouseMotionListener(handler);

            // With no highlighter, dragging over the text does not select it.
            setHighlighter(null);
            
            refreshText();
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            FontMetrics fm = g.getFontMetrics(this.getFont());
            // In a monospaced font every character has the width of 'm'.
            charWidth = fm.charWidth('m');

            g.setColor(Color.blue);
            for (XFixedWidthField field : fields)
            {
                // The +1 places the line just right of the field's last character.
                int x = (field.getStart() + field.getWidth()) * charWidth + 1;
                g.drawLine(x, 0, x, getHeight());
            }
        }

        @Override
        public void update()
        {
            // The cache is rebuilt from the current list on its next use.
            clearMarkers();
            repaint();
        }

        protected void refreshText()
        {
            File sourceFile;
            String line;
            BufferedReader reader = null;

            StringBuilder mad = new StringBuilder();
            if (getSource() != null)
            {
                sourceFile = getSource().getFile();
                if (sourceFile != null)
                {
                    try
                    {
                        reader = new BufferedReader(new FileReader(sourceFile));
    
                        int ct = 0;
                        // At most the first 50 lines are read, joined by newlines with none after
                        // the last. A missing source or file gives empty text.
                        while (ct < 50 && (line = reader.readLine()) != null)
                        {
                            if (mad.length() > 0) {
                                mad.append("\n");
                            }
                            mad.append(line);
                            ct += 1;
                        }
    
                    } catch (IOException e)
                    {
                        // A read failure goes to SoftException.raise, and any lines read before it
                        // are still shown.
                        SoftException.raise("com.dornelix.general.data.ui.iapi.fixed.FixedWidthColumnSetupPane", e);
                    } finally
                    {
                        if (reader != null)
                        {
                            try
                            {
                                // An error while closing is swallowed, since the text has already
                                // been read.
                                reader.close();
                            } catch (IOException e1)
                            {
                            }
                        }
                    }
                }
            }
            setText(mad.toString());
        }


        protected void clearMarkers()
        {
            // Null marks the cache as stale; getMarkers rebuilds it.
            markers = null;
        }

        protected List<Marker> getMarkers()
        {
            if (markers == null)
            {
                // Builds one marker per field, in list order.
                markers = new ArrayList<Marker>(fields.size());
                for (XFixedWidthField field : fields)
                {
                    markers.add(new Marker(field));
                }
            }
            return markers;
        }

        private class MouseHandler
                extends MouseAdapter
        {
            /**
             * Marker under the pointer when the button went down, or null. It is set by
             * mousePressed before the click and drag events that use it.
             */
            Marker selected;
            private boolean        isDragging = false;

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A menu shortcut click on a boundary merges the field ending there into the next
                // field.
                if (KeyboardUtilities.isMenuShortcutKey(e))
                {
                    if (selected != null)
                    {
                        removeMarker(selected);
                    }
                }
                // A shift click away from any boundary splits the field under the pointer at that
                // character.
                if (e.isShiftDown() && selected == null)
                {
                    Point p = e.getPoint();
                    // Example: with charWidth 7, a click at x 30 gives character 4, the integer
                    // part of 30/7.
                    int charIndex = p.x / charWidth;
                    insertField(charIndex);
                    clearMarkers();
                }
                e.consume();
            }
  
            private void removeMarker(Marker marker)
            {
                // Removes the marker's field, then discards the cache because the field indexes
                // have shifted.
                removeField(marker.getField());
                clearMarkers();
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                if (selected != null)
                {
                    drag(selected, e.getPoint());
                }
                repaint();
                e.consume();
            }

            private void drag(Marker marker, Point point)
            {
                isDragging = true;
                
                // Example: with charWidth 7, the pointer at x 45 gives target 6.
                int targetIndex = point.x / charWidth;
                if (marker.canSetLocation(targetIndex))
                {
                    // Nothing is written to the source until the drop, so the source keeps the old
                    // field ends while dragging.
                    adjustFieldLocation(marker.getField(), targetIndex, false);
                }
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
                super.mouseEntered(e);
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                super.mouseExited(e);
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                Marker marker = findMarker(e.getPoint());
                if (marker != null)
                {
                    // The resize cursor shows that the pointer is close enough to grab a boundary.
                    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                }
                else
                {
                    setCursor(null);
                }
                e.consume();
            }

            private Marker findMarker(Point point)
            {
                for (Marker marker : getMarkers())
                {
                    // A boundary is hit when the pointer is less than 3 pixels from its x
                    // position. Example: with charWidth 7, a boundary at character 5 sits at x 35,
                    // so x 33 to 37 hit it.
                    if (Math.abs(marker.getLocation() * charWidth
                            - point.x) < 3)
                    {
                        return marker;
                    }
                }
                return null;
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                // A press away from every boundary clears the selection, so a drag that follows
                // moves nothing.
                selected = findMarker(e.getPoint());
                e.consume();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // Only a press that was dragged ends in a drop; a plain click leaves the field
                // ends alone.
                if (isDragging)
                {
                    drop(selected, e.getPoint());
                }
                repaint();
                e.consume();
            }

            private void drop(Marker marker, Point point)
            {
                isDragging = false;
                
                // Negative x, from releasing left of the view, is clamped to character 0, which
                // canSetLocation then rejects.
                int targetIndex = Math.max(0, point.x / charWidth);
                if (marker.canSetLocation(targetIndex))
                {
                    // Stores the final position on the source.
                    adjustFieldLocation(marker.getField(), targetIndex, true);
                }
                // Discards the cache after the drop.
                clearMarkers();
            }
        }
    }
}
