/*
 * Base tagged item whose id starts at -1, ordered by case-insensitive name.
 */
package com.draravel.shortcuts.model;

import java.util.ArrayList;
import java.util.List;

public class Taggable implements Comparable<Taggable> {

	public long id = -1;

	public String name;

	public List<String> tags;

	public boolean starred;

	public Taggable() {
		tags = new ArrayList<String>();
	}

	@Override
	public int compareTo(Taggable another) {
		// A null name on either side makes the pair compare as equal.
		if (this.name == null || another.name == null) {
			return 0;
		} else {
			return this.name.toLowerCase().compareTo(another.name.toLowerCase());
		}
	}
}
