/*
 * Stores one view's styling as plain strings, each with a getter and setter, plus the LayoutConfig
 * it belongs to, fixed at construction. The class only stores values; nothing here parses the
 * colors or drawables.
 */
package com.dorridex.playgame.coin.lib.model;

public class ViewConfig {
	/**
	 * Set once in the constructor and never reassigned; it is package-private, so only code in
	 * this package reads it.
	 */
	final LayoutConfig layout;
	public ViewConfig(LayoutConfig layout) {
		super();
		this.layout = layout;
	}
	/**
	 * These fields start as null until set, unlike the model2 results, whose fields default to the
	 * empty string.
	 */
	private String id;
	private String type;
	private String textColor;
	private String backgroundColor;
	private String backgroundDrawable;
	private String customBackgroundColor;
	private String customBackgroundDrawable;
	/**
	 * The custom values are kept apart from their plain counterparts; this class does not choose
	 * between them.
	 */
	private String customTextColor;
	private String progressDrawable;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTextColor() {
		return textColor;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public String getBackgroundDrawable() {
		return backgroundDrawable;
	}
	public void setBackgroundDrawable(String backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
	}
	public String getCustomBackgroundColor() {
		return customBackgroundColor;
	}
	public void setCustomBackgroundColor(String customBackgroundColor) {
		this.customBackgroundColor = customBackgroundColor;
	}
	public String getCustomBackgroundDrawable() {
		return customBackgroundDrawable;
	}
	public void setCustomBackgroundDrawable(String customBackgroundDrawable) {
		this.customBackgroundDrawable = customBackgroundDrawable;
	}
	public String getCustomTextColor() {
		return customTextColor;
	}
	public void setCustomTextColor(String customTextColor) {
		this.customTextColor = customTextColor;
	}
	public String getProgressDrawable() {
		return progressDrawable;
	}
	public void setProgressDrawable(String progressDrawable) {
		this.progressDrawable = progressDrawable;
	}
}
