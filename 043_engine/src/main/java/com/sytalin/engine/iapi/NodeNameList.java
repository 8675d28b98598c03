package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.matrix.Matrix;

import java.util.Iterator;

/**
 * Provides creation and parsing of colon-separated lists of node names.
 * Each name consists of dot-separated sections; a section may be surrounded
 * by single quotes, in which doubled quotes stand for a single quote.
 */
public class NodeNameList 
{	
	private static class NodeNameIterator implements Iterator<QInternalNode> {
        String string;
		Matrix table;
		int pointer;
		StringBuffer buffer;

		NodeNameIterator(String string, Matrix table)
		{ 
			buffer = new StringBuffer();
			this.string = string;
			this.table = table;
			pointer = 0;
		}

		public boolean hasNext()
		{ 
			if (pointer < string.length())
			{ return true; }
			else
			{ return false; }
		}

		/**
		 * Reads one colon-separated name, joining its dot-separated sections. For "a.'b.c':d" it
		 * yields "a." plus the escaped "b.c", then "d".
		 */
		public QInternalNode next()
		{ 
			int length = string.length();
			if (pointer > length)
			{ return null; }
			buffer.setLength(0);
			buffer.append(NameSection());
			while ((pointer < length) && (string.charAt(pointer) == '.'))
			{ 
				buffer.append(string.charAt(pointer++));
				if (pointer < length)
                {
					buffer.append(NameSection());
                }
			}
			// Skips the ':' separator, or steps past the end after the last name.
			pointer++;
			return table.getNodeNamed(buffer.toString());
		}

		private String NameSection()
		{
			if (string.charAt(pointer) == '\'')
            {
				return QuotedString();
            }
			else
            {
				return String();
            }
		}

		private String QuotedString()
		{
			String value;
			pointer++;
            int start = pointer;
			while ((pointer < string.length()) && ((string.charAt(pointer) != '\'')
					|| ((pointer+1 < string.length()) && (string.charAt(pointer+1) == '\''))))
			{
				pointer += (string.charAt(pointer) == '\'') ? 2 : 1;
			}
			// Doubled quotes are skipped while scanning, so the section ends only at a lone quote.
			value = string.substring(start,pointer);
			pointer++;
			//fix double 's
			if (value.indexOf("''")>=0)
            {
				value = value.replaceAll("''", "'");
            }
			// Quoted sections are passed through escapeName; unquoted sections are not.
			return QInternalNode.Util.escapeName(value);
		}

		private String String()
		{  
            int start = pointer;
			String value;
			// An unquoted section ends at '.' or ':'.
			while ((pointer < string.length()) && (string.charAt(pointer)!= '.') && string.charAt(pointer) != ':')
            {
				pointer++;
            }
			value = string.substring(start, pointer);
			if (value.indexOf("''")>=0)
            {
				value = value.replaceAll("''", "'");
            }
			return value;
		}

		public void remove()
		{
			throw new RuntimeException ("Cannot remove in NodeNameList iterator.");
		}
	}


	/**
	 * Creates a string from a list of nodes which can be interpreted
     * by parse.
	 * @param nodeIter list of nodes to create into a string
	 * @param matrix matrix relative to which the minimal names are built
	 * @return null if there are no nodes
	 */
	public static String create(Iterator<QNode> nodeIter, QInternalMatrix matrix) {
        // Names are joined with ':'. An empty iterator returns null rather than "".
        StringBuffer str = null;
		while (nodeIter.hasNext()) {
            if (str == null) {
                str = new StringBuffer();
            } else {
                str.append(":");
            }

            QNode node = nodeIter.next();
            str.append(node.getMinimalName(matrix, true));
        }
		return str == null ? null : str.toString();

	}

	/**
	 * Used to parse a string that references some of the nodes
	 * of a matrix (all must be in same matrix).
	 *
	 * @param stringToParse string to parse
	 * @param matrix matrix in which to parse the string
	 * @return Node objects that are referenced
	 */
    public static Iterator<? extends QInternalNode> parse(String stringToParse, QInternalMatrix matrix)  {
    	return new NodeNameIterator(stringToParse, (Matrix)matrix);
    }
}
