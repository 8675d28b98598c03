/*
 * Marks character ranges of a text component with a coloured zigzag underline drawn through the
 * component's highlighter. Callers add ranges one at a time or the whole text, and clear them all
 * at once. The tags the highlighter returns are kept, so clearing removes exactly the highlights
 * added here. The painter splits each range into one region per visual line, then draws a
 * four-pixel wave along the bottom of each line's characters. Every change schedules a repaint.
 */
package com.lanratia.helper.ui.api.lookup;

import com.dornelix.general.ui.api.swing.XSwingUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class TextComponentSquigglyUnderliner
{
   private JTextComponent attachedField;
   /**
    * Highlight tags returned by the highlighter; only these are removed on clear, leaving other
    * highlights in place.
    */
   private List<Object> invalidHighlights = new LinkedList<>();
   /**
    * One shared painter serves every highlight and reads the outer colour at paint time.
    */
   private SquigglePainter squigglePainter = new SquigglePainter();
   private Color colour;

   public TextComponentSquigglyUnderliner(JTextComponent attachedField, Color colour)
   {
      this.attachedField = attachedField;
      this.colour = colour;
   }

   public void clearInvalidHighlights()
   {
      for(Object highlightTag : invalidHighlights)
      {
         attachedField.getHighlighter().removeHighlight(highlightTag);
      }

      invalidHighlights.clear();
      invokeRepaint();
   }

   /**
    * Offsets the highlighter rejects are dropped with no tag stored, but a repaint is still
    * scheduled.
    */
   public void addInvalidHighlight(int squiggleBegin, int squiggleEnd)
   {
      try {
         invalidHighlights.add(attachedField.getHighlighter().addHighlight(squiggleBegin, squiggleEnd, squigglePainter));
      } catch (BadLocationException e) {
         // Ignore
      }

      invokeRepaint();
   }

   /**
    * Underlines from offset 0 to the current text length; an empty text gives a zero-length range,
    * which paint skips.
    */
   public void invalidateAll()
   {
      addInvalidHighlight(0, attachedField.getText().length());
   }

   private void invokeRepaint()
   {
      // The repaint is deferred through XSwingUtilities.invokeLater rather than called directly.
      XSwingUtilities.invokeLater(attachedField, attachedField::repaint);
   }

   private class SquigglePainter implements Highlighter.HighlightPainter
   {
      @Override
      public void paint(Graphics g, int startOffset, int endOffset, Shape bounds, JTextComponent c)
      {
         // Empty ranges draw nothing.
         if(startOffset != endOffset) {
            g.setColor(colour);
            List<IntPair> multilineRegions = splitMultiLineRegions(startOffset, endOffset);
            for(IntPair intPair : multilineRegions) {
               try {
                  Rectangle startRect = attachedField.modelToView2D(intPair.getStart()).getBounds();
                  // The end rectangle is the region's last character, end minus one, so the wave
                  // stops at that character's left edge; y is the bottom pixel row of the first
                  // character's line.
                  Rectangle endRect = attachedField.modelToView2D(intPair.getEnd() - 1).getBounds();
                  int x0 = startRect.x;
                  int x1 = endRect.x;
                  int y = startRect.y + startRect.height - 1;

                  drawSquiggle(g, x0, x1, y);
               }
               catch(BadLocationException ex) {
                  // Region can't be mapped to the view; skip it
               }
            }
         }
      }

      private void drawSquiggle(Graphics g, int x0, int x1, int y)
      {
         // Vertical offsets for a four-pixel wave: x positions 0, 1, 2 and 3 modulo 4 sit one
         // below, on, one above and on the base row. Example: x of 6 gives index 2, one pixel
         // above.
         int[] offsets = {1, 0, -1, 0};
         for(int i = x0; i < x1; i++) {
            int yPixelOffsetPos = i % 4;

            // % is the remainder rather than the modulo, so negative x values
            // give a negative yPixelOffsetPos that has to be shifted into range.
            if(yPixelOffsetPos < 0) {
               yPixelOffsetPos += 4;
            }

            g.drawLine(i, y + offsets[yPixelOffsetPos], i, y + offsets[yPixelOffsetPos]);
         }
      }

      /**
       * Walks every offset from startOffset to endOffset inclusive, starting a new region whenever
       * an offset's view y is greater than the current line's, so wrapped text gets one region per
       * line; region ends are exclusive. Example: offsets 10 to 13 with 12 starting a new line
       * yield (10,12) and (12,14).
       */
      private List<IntPair> splitMultiLineRegions(int startOffset, int endOffset)
      {
         List<IntPair> retVal = new LinkedList<>();
         try {
            int currentPos = startOffset;
            int regionStart = startOffset;
            int regionEnd = -1;

            double currentRegionLine =
               attachedField.modelToView2D(startOffset).getY();
            while(currentPos <= endOffset) {
               if(attachedField.modelToView2D(currentPos).getY() > currentRegionLine) {
                  retVal.add(new IntPair(regionStart, regionEnd));
                  regionStart = currentPos;
                  currentRegionLine = attachedField.modelToView2D(currentPos).getY();
               }
               regionEnd = currentPos;
               currentPos++;
               regionEnd++;
            }

            // Add the final region (if it isn't 0-length)
            if(regionStart != regionEnd) {
               retVal.add(new IntPair(regionStart, regionEnd));
            }
         } catch (BadLocationException e) {
            // Ignore; return the regions found so far
         }

         return retVal;
      }
   }

   /**
    * Start and end offsets of one single-line region, end exclusive.
    */
   private static class IntPair
   {
      private int start;
      private int end;

      public IntPair(int start, int end)
      {
         this.start = start;
         this.end = end;
      }

      public int getStart()
      {
         return start;
      }

      public int getEnd()
      {
         return end;
      }
   }
}
