package com.fenvilix.healthchecker.session.types;

import java.util.ArrayList;

/**
 * A titled group of evaluation rows, which the list can show or hide.
 */
public class EvaluationSubheading {
	public String title;
	public ArrayList<EvaluationItem> items;
	public boolean itemsShown;
}
