package com.dornelix.general.core.iapi.print;

public class PrintUtilities {
    public interface PageCalculator {
        public int calculatePages(double scale);
    }

    /**
     * Returns 1 when the content already fits. Otherwise it searches for the largest scale, to
     * 0.001, that gives the desired page count.
     */
    public static double findScale(PageCalculator calculator, int desiredPages) {
	double scale = 1;
	int pages = calculator.calculatePages(scale);
	if(pages > desiredPages) {
	    // Example: 8 pages at full size and 2 desired gives 0.25, so the search runs between 0 and
	    // 0.5.
	    scale = (double) desiredPages / (double) pages;
	    scale = Math.floor(scale*100)/100;
	    //We floor the result to make sure that we round
	    //down to a percentage less than the possible scale.
	    //The upper bound starts at twice that scale.
	    double min = 0;
	    double max = scale*2.0;

	    double bestGood = scale;
	    //Make 2 passes through calculatePages.  The first pass,
	    //we find a scale that gives the desired number of pages,
	    //the second pass we use a binary search to locate the
	    //largest scale that still gives that number of pages.
	    while(pages != desiredPages && max-min>0.01) {
		scale = (max + min)/2.0;
		scale = Math.floor(scale*1000)/1000;//floor to 3 decimal places
		pages = calculator.calculatePages(scale);
		       
		//Adjust either our minimum of maximum values, depending on
		//whether the current scale value resulted in too few or
		//too many pages being computed.
		if(pages > desiredPages) {
		    max = scale;
		} else if(pages < desiredPages) {
		    min = scale;
		}
	    }
	    // The second search starts from the last scale when it gave the desired count, else from
	    // the largest scale tried that gave fewer pages (the last, when none did), and only raises it.
	    if(pages <= desiredPages || min == 0) {
		min = scale;
	    }
	    bestGood = min;
	    while(max-min > 0.01) {
		scale = (max + min)/2.0;
		scale = Math.floor(scale*1000)/1000;//floor to 3 decimal places
		pages = calculator.calculatePages(scale);
		if(pages == desiredPages) {
		    min = scale;
		    bestGood = scale;
		} else if(pages > desiredPages) {
		    max = scale;
		} else {
		    // A scale between two good ones gave too few pages, meaning the page count did not
		    // grow with scale.
		    throw new RuntimeException("Invalid binary search!");
		}
	    }
	    scale = bestGood;
	}

	return scale;
    }
}
