/*
 * A mutable analytics event with category, action, label and value. Each fill method sets one
 * field and returns the same instance so calls can be chained.
 */
package br.com.sellara.standardlibrary.models.analytics;

public class Event {
	private String category = null;
	private String action = null;
	private String label = null;
	private Long value = null;

	public Event(String category, String action, String label, Long value) {
		// Every constructor ends up here, so the shorter ones leave the missing fields null.
		fillCategory(category).fillAction(action).fillLabel(label).fillValue(value);
	}

	public Event(String category) {
		this(category, null, null, null);
	}

	public Event(String category, String action) {
		this(category, action, null, null);
	}

	public Event(String category, String action, String label) {
		this(category, action, label, null);
	}

	public String getCategory() {
		return category;
	}

	public Event fillCategory(String category) {
		this.category = category;
		return this;
	}

	public String getAction() {
		return action;
	}

	public Event fillAction(String action) {
		this.action = action;
		return this;
	}

	public String getLabel() {
		return label;
	}

	public Event fillLabel(String label) {
		this.label = label;
		return this;
	}

	public Long getValue() {
		return value;
	}

	public Event fillValue(Long value) {
		this.value = value;
		return this;
	}

	/**
	 * Analytics.sendEvent drops an event unless this is true. Label and value stay optional and
	 * are added only when non-null.
	 */
	public boolean hasRequirements() {
		return category != null && action != null;
	}
}
