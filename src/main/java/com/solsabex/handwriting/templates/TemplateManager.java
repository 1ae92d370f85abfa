/*
 * Loads gesture templates from the JSON template file once, at construction. It keeps only
 * templates whose names appear in the default or extra name lists. The extra names are static and
 * shared, so setExtraNames must be called before a manager is constructed to affect which
 * templates it keeps.
 */
package com.solsabex.handwriting.templates;

import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.templates.parser.JsonParser;
import com.solsabex.handwriting.utils.DirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateManager {

	private static List<String> extraNames = new ArrayList<String>();
	private static List<String> defaultNames = new ArrayList<String>();

	static {
		defaultNames.add("8");
	}

	private HashMap<String, List<Gesture>> templates = new HashMap<String, List<Gesture>>();
	private File templateFile;
	private TemplateParser parser;

	public TemplateManager() {
		templateFile = DirContext.getTemplateFile();
		parser = new JsonParser(templateFile);
		loadTemplates();
	}

	public static void setExtraNames(List<String> names) {
		// Keeps the caller's list itself, not a copy.
		extraNames = names;
	}

	public List<String> getTemplateNames() {
		List<String> names = new ArrayList<String>();
		names.addAll(defaultNames);
		names.addAll(extraNames);
		return names;
	}

	/**
	 * Returns the live map, not a copy, so caller changes alter this manager's templates.
	 */
	public HashMap<String, List<Gesture>> getTemplates() {
		return templates;
	}
	
	private void loadTemplates() {
		List<String> templateNames = getTemplateNames();
		HashMap<String, List<Gesture>> temps = parser.parse();

		// keep only templates whose names are known
		for (String t : temps.keySet()) {
			if (!templateNames.contains(t)) {
				continue;
			}
			templates.put(t, temps.get(t));
		}		
	}
}
