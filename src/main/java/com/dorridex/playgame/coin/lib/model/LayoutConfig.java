/*
 * Holds a named layout and its list of view entries; views starts as an empty list, and setViews
 * replaces it wholesale.
 */
package com.dorridex.playgame.coin.lib.model;

import java.util.ArrayList;

public class LayoutConfig {
	private String name;
	private ArrayList views = new ArrayList();
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setViews(ArrayList views) {
		this.views = views;
	}
	public ArrayList getViews() {
		return views;
	}
}
