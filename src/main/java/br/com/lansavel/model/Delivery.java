/*
 * Deliverable that ORMLite stores as a table row keyed by id. It holds two long costs, the start
 * and finish slots and a position. Every field except id has a setter; id is never set by this
 * class itself.
 */
package br.com.lansavel.model;

import com.j256.ormlite.field.DatabaseField;

/** A deliverable: its costs and its start and finish slots (0..8) on the timeline. */
public class Delivery {

	/**
	 * Primary key; the rows are matched by this value, which ChatMessage references through its
	 * foreign delivery field.
	 */
	@DatabaseField(id = true)
	private long id;
	/**
	 * The costs are longs, so large sums do not overflow an int.
	 */
	@DatabaseField
	private long cost_of_input;
	@DatabaseField
	private long cost_of_labor;
	@DatabaseField
	private int start;
	@DatabaseField
	private int finish;
	/**
	 * Stored separately from start and finish; nothing in this class ties them together.
	 */
	@DatabaseField
	private int position;

	public long getId() {
		return id;
	}

	public long getCost_of_input() {
		return cost_of_input;
	}

	public void setCost_of_input(long cost_of_input) {
		this.cost_of_input = cost_of_input;
	}

	public long getCost_of_labor() {
		return cost_of_labor;
	}

	public void setCost_of_labor(long cost_of_labor) {
		this.cost_of_labor = cost_of_labor;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
