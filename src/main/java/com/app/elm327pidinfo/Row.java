package com.app.elm327pidinfo;

/**
 * One found device in DeviceActivity's list: the title is its name (null for an unnamed device),
 * the description its address.
 */
public class Row {
	public String title, description;
	
	public Row(String title, String description) {
		this.title=title;
		this.description=description;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
}
