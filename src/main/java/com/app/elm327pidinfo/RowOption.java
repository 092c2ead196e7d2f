/*
 * Holds one list row: a command string, a description that can be replaced later, and a showImage
 * flag that starts false. Its fields are also public.
 */
package com.app.elm327pidinfo;

public class RowOption {
	public String command, description;
	public Boolean showImage=false;
	
	public RowOption(String command, String description) {
		this.command=command;
		this.description=description;
	}
	
	public String getCommand() {
		return command;
	}
	
	public void setDescription(String description) {
		this.description=description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Boolean getShowImage() {
		return showImage;
	}
	
	public void setShowImage(Boolean showImage) {
		this.showImage=showImage;
	}
}
