/*
 * One address-book contact offered for invitation: id, name, email and a status number, plus a
 * checked flag for the row's selection that starts false and changes only through setChecked.
 */
package com.telrono.intafeen.beans;

public class ContactBean {
	private int id;
	private String name;
	private String email;
	/** status 1: available, status 2: invited */
	private int status;
	private boolean checked = false;

	public ContactBean(int id, String name, String email, int status) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The row label: the name with the email, or whichever of the two exists.
	 */
	public String getText() {
		if (name == null || name.length() == 0)
			return email;
		if (email == null || email.length() == 0)
			return name;
		return name + " <" + email + ">";
	}

	@Override
	public String toString() {
		return id + " " + name + " <" + email + "> status " + status;
	}
}
