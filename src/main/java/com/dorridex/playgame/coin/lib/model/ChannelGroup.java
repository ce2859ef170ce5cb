package com.dorridex.playgame.coin.lib.model;

import java.util.ArrayList;

public class ChannelGroup {
	private String name;
	private ArrayList items = new ArrayList();
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setItems(ArrayList items) {
		this.items = items;
	}
	public ArrayList getItems() {
		return items;
	}
}
