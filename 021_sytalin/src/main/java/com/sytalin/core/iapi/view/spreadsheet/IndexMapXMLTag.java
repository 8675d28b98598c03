/*
 * XML tag whose value is an IndexMap, a two-way index mapping between "in" and "out" positions
 * that is kept as a pair of arrays. The Reader parses an integer array and builds the map from it
 * once the element ends. The Writer emits only inToOut, because outToIn is always rebuilt from it
 * on reading.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayReader;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayWriter;

public class IndexMapXMLTag extends XMLTag {

	public IndexMapXMLTag(String tag) {
		super(tag);
	}
	
	public XMLDataReader getDataReader() {
		return new Reader();
	}

	public XMLDataWriter getDataWriter() {
		return new Writer();
	}

	static public class IndexMap implements Cloneable {
		
		/******
		 * We name the dimension within the map in the same manner as the QProjectionDefinition
		 * to help make things more clear.  Outside == 'outside QProjectionDefinition', 
		 *  which is therefore 'inside 'table dimension'.
		 */
		public int[] inToOut; // Index is InDimension, value is OutDimension. 
		/**
		 * Inverse of inToOut. The constructors and reset keep it in step, but code that writes the
		 * public inToOut array directly must keep it in step itself.
		 */
		int[] outToIn; // Index is OutDimension, value is InDimension.
		
		protected static final int sInToOut = 0;
		protected static final int sOutToIn = 1;

		/**
		 * The array is taken as is, not copied, and outToIn is built from it right away.
		 */
		public IndexMap(int[] _inToOutFrom) {
			inToOut = _inToOutFrom;
			rebuildOutToIn();
		}
		
		public IndexMap(int size) {
			reset(size);
		}
		
		/**
		 * Reallocates only when the size changes, then fills both arrays with the identity; for
		 * example, size 3 gives [0,1,2] in each direction.
		 */
		public void reset(int size) {
			if(inToOut == null || size != inToOut.length) {
				inToOut = new int[size];
				outToIn = new int[size];
			}
			for (int ct = 0; ct < inToOut.length; ct++) {
				inToOut[ct] = ct;
				outToIn[ct] = ct;
			}
		}
		

		/**
		 * Indexes at or past the end map to themselves, so the map acts as the identity beyond its
		 * own size.
		 */
		public int mapOutToIn(int outIndex) {
			if (outIndex < outToIn.length)
				return outToIn[outIndex];
			else
				return outIndex;
		}

		/**
		 * Uses the same fallback as mapOutToIn.
		 */
		public int mapInToOut(int inIndex) {
			if (inIndex < inToOut.length)
				return inToOut[inIndex];
			else
				return inIndex;
		}

		/**
		 * Inverts inToOut; for example, [2,0,1] gives outToIn [1,2,0]. Negative entries are
		 * skipped, and later entries are still mapped back.
		 */
		private void synchronizeOutToIn() {
			for (int ct = 0; ct < inToOut.length; ct++) {
				// inToOut may contain -1 for entries that are not included
				if((inToOut[ct]) < 0) {
					continue;
				}
				outToIn[inToOut[ct]] = ct;
			}
		}

		private void rebuildOutToIn() {
			// The array is new and zeroed, so any out slot that no inToOut entry points to holds
			// 0.
			outToIn = new int[inToOut.length];
			synchronizeOutToIn();
		}
		
		private String arrayString(int[] list) {
			StringBuffer b = new StringBuffer();
			b.append('[');
			for(int ct = 0; ct < list.length; ct++) {
				if(ct > 0)
					b.append(',');
				b.append(list[ct]);
			}
			b.append(']');
			return b.toString();
		}
		
		public String toString() {
			return "IndexMap: " + arrayString(outToIn) + " | " + arrayString(inToOut);
		}
		
		/**
		 * Both arrays are copied element by element, so changing the clone's mapping leaves this
		 * map unchanged.
		 */
		public IndexMap clone() {
			IndexMap theClone = null;
			try {
				theClone = (IndexMap)super.clone();
			} catch (CloneNotSupportedException e) {
			}
			int size = inToOut.length;
			theClone.inToOut = new int[size];
			for(int ct = 0; ct < size; ct++)
				theClone.inToOut[ct] = inToOut[ct];
			size = outToIn.length;
			theClone.outToIn = new int[size];
			for(int ct = 0; ct < size; ct++)
				theClone.outToIn[ct] = outToIn[ct];
			return theClone;
		}
		
		public int size() {
			return inToOut.length;
		}
	}
	
	static private class Reader extends XMLIntegerArrayReader {
		
		IndexMap map;
		
		/**
		 * Once the base class has parsed the array, a map is built from it; an element with no
		 * values gives a null map.
		 */
		public void end() {
			super.end();
			if(values != null)
				map = new IndexMap(values);
			else
				map = null; 
		}

		public Object getValue() {
			return map;
		}

		/**
		 * The clone starts with no map, so it does not share the parsed result of this reader.
		 */
		public XMLDataReader clone() {
			Reader theClone = (Reader) super.clone();
			theClone.map = null;
			return theClone;
		}
		
	}
	
	static private class Writer extends XMLIntegerArrayWriter {

		IndexMap map;
		
		public Object getValue() {
			return map;
		}

		/**
		 * Only inToOut is handed to the array writer.
		 */
		public void reset(Object value) {
			map = (IndexMap) value;
			super.reset(map.inToOut);
		}

	}

}
