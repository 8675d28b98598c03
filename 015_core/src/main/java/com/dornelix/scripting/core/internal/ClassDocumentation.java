/*
 * Parses one class's JSON documentation resource, where each key maps to an array whose last
 * element is the documentation text and whose earlier elements are argument names. Any failure
 * while reading or parsing yields the shared empty cNoDocs instance.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDocumentation {

	/**
	 * A null stream makes the reader constructor throw, and the catch turns that into cNoDocs.
	 */
	public static ClassDocumentation getDocs(InputStream stream) {
		try {
			InputStreamReader reader = new InputStreamReader(stream);
			StringWriter writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				int len;
				while((len = reader.read(buffer, 0, 1024)) >= 0) {
					writer.write(buffer, 0, len);
				}
			} finally {
				reader.close();
				writer.close();
			}

			return new ClassDocumentation(writer.toString());
		} catch(Exception e) {
			return cNoDocs;
		}			
	}

	public static ClassDocumentation cNoDocs = new ClassDocumentation();
	
	protected JSONObject doc;
	
	protected ClassDocumentation() {
	}

	protected ClassDocumentation(String json) throws JSONException {
		doc = new JSONObject(json);
	}

	public String getDocumentation(String key) {
		if (key == null || doc == null)
			return null;

		try {
			JSONArray val = doc.getJSONArray(key);
			// For ["name", "count", "Returns x"] this yields "Returns x"; a missing key or an
			// empty array throws and gives null.
			return val.getString(val.length()-1);
		} catch (JSONException e) {
			return null;
		}
	}

	public List<String> getArgumentNames(String key) {
		if (key == null || doc == null)
			return null;
		
		try {
			JSONArray val = doc.getJSONArray(key);
			List<String> names = CollectionUtilities.createArrayList();
			// Stops one short of the end so the trailing documentation text is left out; a
			// one-element array gives an empty list.
			for(int i = 0; i < val.length()-1; i++)
				names.add(val.getString(i));
			return names;
		} catch (JSONException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return doc == null ? "cNoDocs" : doc.toString();
	}

}
