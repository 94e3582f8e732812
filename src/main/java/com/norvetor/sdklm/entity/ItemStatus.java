package com.norvetor.sdklm.entity;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so the runtime derives one from the class shape.
 * Adding or removing fields changes it and older serialized data stops reading back.
 */
public final class ItemStatus implements Serializable {
	private boolean enabled;
	private String label;
	private int type;
	private int count;
	private int amount;
	

	public final int getAmount() {
		return amount;
	}
	

	public final void setType(int type) {
		this.type = type;
	}
	

	public final void setLabel(String label) {
		this.label = label;
	}
	

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	

	public final int getCount() {
		return this.count;
	}
	

	public final void setAmount(int amount) {
		this.amount = amount;
	}
	

	public final void setCount(int count) {
		this.count = count;
	}
	

	public final boolean isEnabled() {
		return enabled;
	}

}
