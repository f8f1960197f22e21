/*
 * Display record for a tag with id, name, icon, description and count, sorted by name ignoring
 * case.
 */
package com.draravel.shortcuts.model;

public class TagWrapper implements Comparable<TagWrapper> {

	public Object icon;

	public int id;

	public String name;

	public String desc;

	/**
	 * Starts at -1; neither constructor sets it.
	 */
	public int count = -1;

	// indicate whether it is a special tag
	public boolean special = false;

	public TagWrapper(int id, String name, Object icon, String desc) {
		this.icon = icon;
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public TagWrapper(int id, String name, Object icon, String desc, boolean special) {
		this(id, name, icon, desc);
		this.special = special;
	}

	/**
	 * Name must be non-null on both sides, or toLowerCase throws.
	 */
	@Override
	public int compareTo(TagWrapper another) {
		return this.name.toLowerCase().compareTo(another.name.toLowerCase());
	}

}
