/*
 * Taggable item with url and visit count, equal to another bookmark when urls match.
 */
package com.draravel.shortcuts.model;

public class BookmarkInfo extends Taggable {

	public String url;

	public int visits;

	@Override
	public boolean equals(Object o) {
		if (o instanceof BookmarkInfo) {
			BookmarkInfo bm = (BookmarkInfo) o;
			if (bm.url == null)
				return url == null;

			return bm.url.equals(this.url);
		}

		return false;
	}

}
