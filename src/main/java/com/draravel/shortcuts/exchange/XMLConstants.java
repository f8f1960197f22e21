/*
 * Element and attribute names shared by the XML database export.
 */
package com.draravel.shortcuts.exchange;

public interface XMLConstants {
	String DATABASE = "database";

	String ROW = "row";

	String TABLE = "table";

	String NAME = "name";

}
