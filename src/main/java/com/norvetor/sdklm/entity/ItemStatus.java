/*
 * Serializable value holder for one payment option, keeping an id, a name, a pay type code and two
 * switches, the boolean enabled and the int isOpen, each written through its setter.
 */
package com.norvetor.sdklm.entity;

import java.io.Serializable;

public final class ItemStatus implements Serializable {
	private boolean enabled;
	private String payName;
	private int id;
	private int payType;
	/**
	 * Kept as an int, not a boolean; setIsOpen stores whatever value it is given.
	 */
	private int isOpen;
	

	public final int getIsOpen() {
		return isOpen;
	}
	

	public final void setId(int id) {
		this.id = id;
	}
	

	public final void setPayName(String payName) {
		this.payName = payName;
	}
	

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	

	public final int getPayType() {
		return this.payType;
	}
	

	public final void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}
	

	public final void setPayType(int payType) {
		this.payType = payType;
	}
	

	public final boolean isEnabled() {
		return enabled;
	}

}
