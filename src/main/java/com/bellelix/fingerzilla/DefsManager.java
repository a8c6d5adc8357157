/*
 * Loads game definitions from defs.plist into static lookup tables and also parses per-set mission
 * plists from the missions folder. loadDefinitions must run before any lookup, since until then
 * the static maps are null. Keys starting with an uppercase letter are treated as classes, and
 * other keys as definitions. Definitions are stamped with className and typeName so that
 * createFromDefinition can later instantiate the matching class in this package and pass it the
 * definition.
 */
package com.bellelix.fingerzilla;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.cocos2d.utils.PlistParser;

class DefsManager {

	/**
	 * Every definition keyed by its own name across all classes; when two classes share a
	 * definition name, whichever HashMap iteration reaches last is kept.
	 */
	private static Dictionary sDictFlatLookup;

	/**
	 * Definitions keyed by the NSStringHash of their name; a name whose hash is 0 is left out.
	 */
	private static HashMap<Integer, Dictionary> sDictHashLookup;
	private static HashMap<String, Dictionary> sDictLookup;
	/**
	 * Implemented by classes built through createFromDefinition, which calls initFromDefinition
	 * right after the no-argument constructor.
	 */
	interface CreateableFromDefinition {
		void initFromDefinition(Dictionary dict);
	}


	static Dictionary getDefByHash(int hashCode) {
		return sDictHashLookup.get(hashCode);
	}

	static Dictionary getDefByName(String name) {
		return sDictFlatLookup.getDictionary(name);
	}

	static void loadDefinitions() {
		HashMap<String, Object> parsed = PlistParser.parse("defs.plist");
		Dictionary dict = new Dictionary(parsed);

		sDictHashLookup = new HashMap<Integer, Dictionary>();
		sDictLookup = new HashMap<String, Dictionary>();
		sDictFlatLookup = new Dictionary();
		recursiveParse(dict, "Root");
	}

	/**
	 * strClassName is the nearest enclosing uppercase key, so definition "tank" under class
	 * "Enemy" gets className "Enemy" and typeName "tank". getDictionary wraps the nested map
	 * without copying, so these stamps land in the parsed tree itself.
	 */
	static void recursiveParse(Dictionary dict, String strClassName) {
		if (dict == null) {
			return;
		}
		for( String strEntry : dict) {
			Dictionary valueDict = dict.getDictionary(strEntry);
			if (Character.isUpperCase(strEntry.charAt(0))) {
				sDictLookup.put(strEntry, valueDict);
				if (valueDict instanceof Dictionary) {
					recursiveParse(valueDict, strEntry);
				}
			} else {
				// A value that is not a map gives a null valueDict, which is still stored under
				// its name.
				if (valueDict instanceof Dictionary) {
					valueDict.put("className", strClassName);
					valueDict.put("typeName", strEntry);
				}
				sDictFlatLookup.put(strEntry, valueDict);

				int hashValue = NSStringHash.getStringHash(strEntry);
				// A zero hash is skipped, so such a name is reachable only through getDefByName.
				if (hashValue != 0) {
					sDictHashLookup.put(hashValue, valueDict);
				}
			}
		}
	}

	/**
	 * Returns null, with a log entry, when either the definition or its className stamp is
	 * missing.
	 */
	static Class getClassByDef(Dictionary dict) {
		if (dict == null) {
			Log.e("FZ", "DefsManager -- (A) looking for null definition.");
			return null;
		}
		String strClass = dict.getString("className", null);
		if (strClass == null) {
			Log.e("FZ", "DefsManager -- (B) looking for null definition.");
			return null;
		}

		return getClassByName(strClass);
	}

	static Class getClassByName(String strClass) {
		Class c;
		try {
			c = Class.forName("com.bellelix.fingerzilla." + strClass);
		} catch (ClassNotFoundException e) {
			Log.e("FZ", "DefsManager -- Can't find class: " + strClass + " : " + e.getMessage());
			return null;
		}
		return c;
	}

	static String getNameByDef(Dictionary dict) {
		if (dict == null) {
			Log.e("FZ", "DefsManager -- (D) looking for null definition.");
			return null;
		}
		return dict.getString("typeName", null);
	}

	/**
	 * strType, when non-empty, picks a definition or subclass nested directly inside the class.
	 */
	static Dictionary getDefByClass(String strClass, String strType) {
		// get the Class entry from the class lookup table
		Dictionary dictClass = sDictLookup.get(strClass);

		// if an Object type is specified, look up the inner dictionary
		if (strType != null && strType.length() != 0) {
			return dictClass.getDictionary(strType);
		} else {
			return dictClass;
		}
	}

	// helper for DefsManager.getDefsOfClass
	static void recursiveAddDefs(Dictionary dictDef, Vector<String> arrDefs) {
		if (dictDef == null) {
			return;
		}
		for( String strEntry : dictDef) {
			// Nested classes are registered again and descended into; any other key, including one
			// starting with a digit, counts as a definition.
			if (Character.isUpperCase(strEntry.charAt(0))) {
				Dictionary dictEntry = dictDef.getDictionary(strEntry);
				sDictLookup.put(strEntry, dictEntry);
				recursiveAddDefs(dictEntry, arrDefs);
			} else {
				arrDefs.add(strEntry);
			}
		}
	}

	/**
	 * Returns null for an unknown class. With fAddSubclasses, names come from the whole subtree;
	 * without it, only direct keys starting with a lowercase letter are listed.
	 */
	static Vector<String> getDefsOfClass(String strClass, boolean fAddSubclasses) {
		Vector<String> arrDefs;
		Dictionary dictDef = sDictLookup.get(strClass);
		if (dictDef == null) {
			return null;
		}
		arrDefs = new Vector<String>();
		if (fAddSubclasses) {
			recursiveAddDefs(dictDef, arrDefs);
		} else {
			for( String strEntry : dictDef) {
				if (Character.isLowerCase(strEntry.charAt(0))) {
					arrDefs.add(strEntry);
				}
			}
		}

		return arrDefs;
	}


	/**
	 * Any failure is logged and yields null. This includes a null class, a missing no-argument
	 * constructor, a class lacking CreateableFromDefinition, or an exception thrown in
	 * initFromDefinition.
	 */
	static CreateableFromDefinition createFromDefinition(Dictionary dict) {
		Class classDef = getClassByDef(dict);
		CreateableFromDefinition definition;
		try {
			definition = (CreateableFromDefinition) classDef.newInstance();
			definition.initFromDefinition(dict);
		} catch (Exception e) {
			Log.e("FZ", Log.getStackTraceString(e));
			return null;
		}
		return definition;		
	}

	static String getNameForSet(int nSet, int nMission) {
		// Indices are zero-based: set 0, mission 2 gives "set1_mission3.plist".
		return String.format("set%d_mission%d.plist", nSet + 1, nMission + 1);
	}

	static String getMissionTitle(String plistMission) {
		String path = "missions/" + plistMission;
		HashMap<String, Object> parsed = PlistParser.parse(path);
		Dictionary dictSet = new Dictionary(parsed);
		return dictSet.getDictionary("startup").getString("title", "UNKNOWN MISSION");
	}

	static Dictionary getDefinitionForSet(int nSet, int nMission) {
		// get the correct filename
		String strMission = getNameForSet(nSet, nMission);
		String path = "missions/" + strMission;
		HashMap<String, Object> parsed = PlistParser.parse(path);
		return parsed != null ? new Dictionary(parsed) : null;
	}

	static Dictionary getDictionaryForSet(int nSet) {
		String strSet = String.format("set%d.plist", nSet + 1);
		String path = "missions/" + strSet;
		HashMap<String, Object> parsed = PlistParser.parse(path);
		// A null parse result comes back as null, which getArrayOfAllSets uses to stop.
		return parsed != null ? new Dictionary(parsed) : null;
	}
	
	static Dictionary getStartupContainerForSet(int nSet, int nMission) {
		Dictionary dictDefinition = getDefinitionForSet(nSet, nMission);
		return dictDefinition.getDictionary("startup");
	}

	static Dictionary getStartupContainerForCurrentLevel() {
		int nSet = MainActivity.s_nSet;
		int nMission = MainActivity.s_nMission;
		return getStartupContainerForSet(nSet, nMission);
	}

	static Object getStartupEntryForSet(int nSet, int nMission, String strEntry) {
		Dictionary dictStartup = getStartupContainerForSet(nSet, nMission);
		return dictStartup.getObject(strEntry);
	}

	public static Dictionary getRandomAltDef(Dictionary dictOriginal) {
		ArrayList<String> aAlts = dictOriginal.getStringArray("alts");
		if (aAlts != null) {
			// The original counts as one extra choice, so all candidates are equally likely. With
			// two alts, nCount is 3: nIndex 0 keeps the original, while 1 and 2 pick alts[0] and
			// alts[1]. An alt name that is not registered yields null.
			int nCount = aAlts.size() + 1;
			int nIndex = (int)(Math.random() * nCount); 
			if (nIndex != 0) {
				String strAlt = aAlts.get(nIndex - 1);
				dictOriginal = getDefByName(strAlt);
			}
		}
		return dictOriginal;
	}

	public static Dictionary getFallbackDef(Dictionary dictOriginal) {
		// if a fallback is requested, replace the definition
		String strFallback = dictOriginal.getString("fallback", null);
		if (strFallback != null) {
			// Only one step is followed, and an unknown fallback name yields null.
			dictOriginal = getDefByName(strFallback);
		}
		return dictOriginal;
	}

	public static ArrayList<Dictionary> getArrayOfAllSets() {
		int i = 0;
		ArrayList<Dictionary> aAllSets = new ArrayList<Dictionary>();
		// Loads set1.plist, set2.plist and so on until the first null, so the set numbering must
		// have no gaps.
		while(true) {
			Dictionary dictSet = getDictionaryForSet(i);
			if (dictSet == null) {
				break;
			}
			++i;
			aAllSets.add(dictSet);
		}
		return aAllSets;
	}	
}
