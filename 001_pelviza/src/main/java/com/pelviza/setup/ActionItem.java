package com.pelviza.setup;

/**
 * A setup action offered to the user: its name and a line describing it.
 */
public class ActionItem {
	private String actionName;
	private String actionDescription;

	/**
	 * Both values are kept as given, with no null check.
	 */
	public ActionItem(String actionName, String actionDescription) {
		this.actionName = actionName;
		this.actionDescription = actionDescription;
	}

	public String getActionName() {
		return actionName;
	}

	public String getActionDescription() {
		return actionDescription;
	}
}
