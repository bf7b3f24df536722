/*
 * Plain mutable holder for one tutorial page, filled through its setters and read through its
 * getters; note has a getter but no setter in this class.
 */
package org.brirelia.activities.tutorial;

/**
 * One tutorial page: background picture, title, description and an optional note.
 */
public class TutorialVO {
	private String title;
	private String description;
	private String note;
	/**
	 * Resource id of the background picture; 0 until setImageResId is called.
	 */
	private int imageResId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNote() {
		return note;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
