/*
 * Plain mutable holder for one evaluation entry; by default it starts indeterminate, boolean-typed
 * and with an icon.
 */
package com.fenvilix.healthchecker.session.types;

public class EvaluationItem {
	public String id;
	public String title;
	public String text;
	public boolean hasIcon = true;
	public boolean hasChevron;
	public String summary;
	public String state = "STATE_INDETERMINATE";
	public String type = "BOOLEAN";
	public boolean isCondition;
	public boolean overridesShown;
}
