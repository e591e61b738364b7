package br.com.lansavel.model;

/** A row of the canvas list: a section header (no component) or a component with its label and icon. */
public class ComponentWrapper {

	private int nameResId;
	private int imageResId;
	private Component component;

	public ComponentWrapper(int nameResId) {
		this.nameResId = nameResId;
	}

	public ComponentWrapper(int nameResId, int imageResId, Component component) {
		this.nameResId = nameResId;
		this.imageResId = imageResId;
		this.component = component;
	}

	public int getNameResId() {
		return nameResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public Component getComponent() {
		return component;
	}
}
