/*
 * Holds a parent entry with an id, name, Long sort_id and user id, plus a list of SortChild items
 * that is set separately.
 */
package com.nordabex.meituan.model;

import java.util.List;

public class SortParent {

	private int id;
	private String name;
	private Long sort_id;
	private int user_id;
	
	/**
	 * Neither constructor assigns it, so it stays null until setSort; getSort returns the stored
	 * list itself, so changes made through it show here.
	 */
	private List<SortChild> sort;
	
	public SortParent(){}

	public SortParent(int id, String name, Long sort_id, int user_id) {
		super();
		this.id = id;
		this.name = name;
		this.sort_id = sort_id;
		this.user_id = user_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SortChild> getSort() {
		return sort;
	}

	public void setSort(List<SortChild> sort) {
		this.sort = sort;
	}

	public Long getSort_id() {
		return sort_id;
	}

	public void setSort_id(Long sort_id) {
		this.sort_id = sort_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	
}
