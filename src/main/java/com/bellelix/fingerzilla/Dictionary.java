/*
 * Wraps a String-keyed HashMap parsed from a plist and offers typed reads with defaults. The
 * HashMap constructor keeps the caller's map rather than copying it, so writes through the wrapper
 * change that map. The private getters assume the key exists, while the public overloads check has
 * first and otherwise return the default.
 */
package com.bellelix.fingerzilla;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2d.nodes.CCSpriteFrame;

public class Dictionary implements Iterable<String> {

	HashMap<String, Object> map;

	Dictionary() {
		map = new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	public Dictionary(HashMap<String, Object> dict) {
		if (dict == null) {
			throw new RuntimeException("Dictionary being created from null hashmap");
		}
		this.map = dict;
	}
	
	public Dictionary(Dictionary dict) {
		// HashMap.clone is shallow, so nested maps and lists remain shared with the source.
		this.map = (HashMap<String, Object>)dict.map.clone();
	}

	private String getString(String key) {
		Object value = map.get(key);
		return (value instanceof String) ? (String)value : null;
	}

	/**
	 * Accepts Double, Integer or a numeric String; an unparsable string such as "abc" is logged
	 * and read as 0.
	 */
	private double getDouble(String key) {
		double doubleValue;
		Object value = map.get(key);
		if (value instanceof Double) {
			doubleValue = (Double)value;
		} else if (value instanceof Integer) {
			doubleValue = ((Integer)value).doubleValue();
		} else if (value instanceof String) {
			String strValue = (String) value;
			try {
				doubleValue = Double.parseDouble(strValue);
			} catch (NumberFormatException e) {
				Log.e("FZ", "Bad value " + value + " for key " + key	, e);
				doubleValue = 0;
			}
		} else {
			Log.e("FZ", "Error: getDouble for key " + key	+ " found class " + value.getClass());
			doubleValue = 0;
		}
		return doubleValue;
	}

	private float getFloat(String key) {
		return (float)getDouble(key);
	}

	/**
	 * A Double is truncated toward zero (2.9 gives 2, -2.9 gives -2); any other type reaches the
	 * final cast and throws ClassCastException.
	 */
	private int getInt(String key) {
		Object value = map.get(key);
		if (value instanceof Double) {
			return ((Double)value).intValue();
		} else if (value instanceof Integer) {
			return (Integer)value;
		} 
		return (Integer)map.get(key);
	}

	private boolean getBoolean(String key) {
		return (Boolean)map.get(key);
	}

	@SuppressWarnings("unchecked")
	ArrayList<String> getStringArray(String key) {
		return (ArrayList<String>)map.get(key);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Dictionary> getDictionaryArray(String key) {
		ArrayList<HashMap<String, Object>> value = (ArrayList<HashMap<String, Object>>)map.get(key);
		ArrayList<Dictionary> dictList;
		if (value == null) {
			return null;
		}
		dictList = new ArrayList<Dictionary>(value.size());
		for (HashMap<String, Object> d: value) {
			dictList.add(new Dictionary(d));
		}
		return dictList;
	}

	public int getInt(String key, int defaultValue) {
		return has(key) ? getInt(key) : defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return has(key) ? getString(key) : defaultValue;
	}

	public double getDouble(String key, double defaultValue) {
		return has(key) ? getDouble(key) : defaultValue;
	}

	public float getFloat(String key, float defaultValue) {
		return has(key) ? getFloat(key) : defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return has(key) ? getBoolean(key) : defaultValue;
	}

	CCSpriteFrame getSpriteFrame(String key, CCSpriteFrame defaultValue) {
		Object value = map.get(key);
		// The default is returned both when the key is absent and when the value has another type.
		return (value instanceof CCSpriteFrame) ? (CCSpriteFrame)value : defaultValue;
	}

	@SuppressWarnings("unchecked")
	ArrayList<CCSpriteFrame> getSpriteFrameArray(String key) {
		Object value = map.get(key);
		// Any ArrayList passes; element types go unchecked until an element is used.
		return (value instanceof ArrayList) ? (ArrayList<CCSpriteFrame>)value : null;
	}

	@SuppressWarnings("unchecked")
	ArrayList<Building> getBuildingArray(String key) {
		return (ArrayList<Building>)map.get(key);
	}

	@SuppressWarnings("unchecked")
	ArrayList<Integer> getIntegerArray(String key) {
		return (ArrayList<Integer>)map.get(key);
	}

	@SuppressWarnings("unchecked")
	public Dictionary getDictionary(String key) {
		Object value = map.get(key);
		// A HashMap is wrapped anew on each call without copying, which is how recursiveParse's
		// stamps reach the loaded tree; a stored Dictionary is returned as is.
		return (value instanceof HashMap) ? new Dictionary((HashMap<String, Object>)value) : (value instanceof Dictionary) ? (Dictionary)value : null;
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public Object getObject(String key) {
		return map.get(key);
	}

	public void put(String key, Object value) {
		// Nested maps are stored already wrapped, so later getDictionary calls return this same
		// object.
		if (value instanceof HashMap<?, ?>) {

			@SuppressWarnings("unchecked")
			Dictionary dictValue = new Dictionary((HashMap<String, Object>)value);
			map.put(key, dictValue);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Order follows the HashMap and is unspecified; calling remove during iteration can make the
	 * iterator throw ConcurrentModificationException.
	 */
	public Iterator<String> iterator() {
		return map.keySet().iterator();
	}

	/**
	 * For duplicate keys the values from dictAdd win, and the values are shared rather than
	 * copied.
	 */
	public void addEntries(Dictionary dictAdd) {
		map.putAll(dictAdd.map);
	}

	public int size() {
		return map.size();
	}

	public void remove(String strChosen) {
		map.remove(strChosen);
	}
}
