/*
 * Defines the aggregate functions the status-bar calculator can apply to a selection of cells.
 * Each mode carries a localized label and a factory that builds a fresh Session. A caller creates
 * one session per calculation, calls visit once for each cell and then reads result. Every session
 * keeps its running total in the value field inherited from AbstractSession, and each mode's
 * initializer block sets the starting value its operation needs.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.engine.iapi.QInternalCell;

public enum CalculatorMode
{
    /**
     * Visiting a None session throws. CalculatorPanel clears its label for None before it creates
     * a session, so that path never reaches this visit.
     */
    None(Messages.getString("CalculatorModePreference0")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                public void  visit(QInternalCell cell) {
                    throw new RuntimeException("Should not be called");
                }
            };
        }
    },

    Sum(Messages.getString("CalculatorModePreference1")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                public void  visit(QInternalCell cell) {
                    // Sum adds the number value of every visited cell, without the isNumber check
                    // that the other numeric modes apply. The total starts from the default 0.0.
                    value += cell.getNumberValue();
                }
            };
        }
    },

    Count(Messages.getString("CalculatorModePreference2")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                public void visit(QInternalCell cell)
                {
                    // Count adds one only for numeric cells, while CountA below counts every
                    // non-empty cell, text included.
                    if(cell.isNumber())
                        value += 1;
                }
            };
        }
    },

    CountA(Messages.getString("CalculatorMode_CountALabel")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                public void visit(QInternalCell cell)
                {
                    if(!cell.isEmpty())
                        value += 1;
                }
            };
        }
    },

    Average(Messages.getString("CalculatorModePreference3")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                // Counts the numeric cells, which is the divisor for the mean; value keeps their
                // sum.
                int count;

                public void visit(QInternalCell cell)
                {
                    if(cell.isNumber())
                    {
                        value += cell.getNumberValue();
                        ++count;
                    }
                }

                public double result()
                {
                    // For example, cells 2, 4 and a text cell give value 6 and count 2, so the
                    // result is 3.0. With no numeric cells this is 0.0 / 0, which is NaN, and
                    // CalculatorPanel then shows an empty label.
                    return  value / count;
                }
            };
        }
    },

    Minimum(Messages.getString("CalculatorModePreference6")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                {
                    // Starting at positive infinity means the first number always replaces it. If
                    // no cell is numeric the result stays infinite and the panel shows nothing.
                    value = Double.POSITIVE_INFINITY;
                }

                public void visit(QInternalCell cell)
                {
                    if(cell.isNumber())
                    {
                        double v = cell.getNumberValue();
                        if(v < value)
                            value = v;
                    }
                }
            };
        }
    },

    Maximum(Messages.getString("CalculatorModePreference5")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                {
                    // Negative infinity is the mirror of Minimum's start, so any number wins the
                    // first comparison.
                    value = Double.NEGATIVE_INFINITY;
                }

                public void visit(QInternalCell cell)
                {
                    if(cell.isNumber())
                    {
                        double v = cell.getNumberValue();
                        if(v > value)
                            value = v;
                    }
                }
            };
        }
    },

    Product(Messages.getString("CalculatorModePreference4")){
        public Session createSession()
        {
            return new AbstractSession()
            {
                {
                    // The product starts from 1, its identity; with no numeric cells the result
                    // stays 1.
                    value = 1;
                }

                public void visit(QInternalCell cell)
                {
                    if(cell.isNumber())
                        value *= cell.getNumberValue();
                }
            };
        }
    };

    CalculatorMode(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Each call returns a new session with its own accumulator, so a session is used for one pass
     * only.
     */
    public abstract Session createSession();

    String label;

    public static interface Session {
        public void visit(QInternalCell cell);
        public double result();
    }

    /**
     * Supplies the shared accumulator, which defaults to 0.0, and a result that returns it as it
     * stands; Average overrides result.
     */
    private static abstract class AbstractSession implements Session {
        double value;

        public double result() {
            return value;
        }
    }
}
