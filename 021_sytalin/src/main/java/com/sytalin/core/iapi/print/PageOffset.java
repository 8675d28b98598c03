package com.sytalin.core.iapi.print;

/**
 * A PageOffset represents a pixel value along an axis where a page break occurs.  It
 * can also represent a forced page break.
 */
public class PageOffset
{
   public PageOffset(int pixels)
   {
      this(pixels, false);
   }
   
   public PageOffset(int pixels, boolean forced)
   {
      this.pixels = pixels;
      this.forced = forced;
   }

   /**
    * @return the pixels
    */
   public int getPixels()
   {
      return pixels;
   }

   /**
    * @return the forced
    */
   public boolean isManualBreak()
   {
      return forced;
   }
   
   @Override
   public String toString()
   {
      return 
            ((forced) ? "Manual" : "Automatic")
            + " page break at " + pixels + "px";
   }

   /**
    * Offset along the axis where the break falls. forced marks a manual break, which isManualBreak
    * and toString report.
    */
   private int pixels;
   private boolean forced;
}
