/*
 * Carries a SceneItemEntity with its list position, an EditText and an int optFlag. The
 * no-argument constructor is private, so the four-argument constructor is the only public way to
 * build the event.
 */
package com.torretix.main.bus;

import android.widget.EditText;

import com.torretix.main.domain.SceneItemEntity;

public class SceneItemChangeEvent extends BaseEvent {
	
	/**
	 * Holds a live Android widget reference, so receivers can read or change that view directly,
	 * and the view stays reachable for as long as the event is held.
	 */
	private EditText editText;
	
	private int position;
	
	private SceneItemEntity item;
	
	private int optFlag = 0;
	
	
	private SceneItemChangeEvent() {
		
	}

	public SceneItemChangeEvent(SceneItemEntity item, EditText editText, int position, int optFlag) {
		this.item = item;
		this.editText = editText;
		this.position = position;
		this.optFlag = optFlag;
	}
	
	public int getOptFlag() {
		return optFlag;
	}

	public void setOptFlag(int optFlag) {
		this.optFlag = optFlag;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public SceneItemEntity getItem() {
		return item;
	}

	public void setItem(SceneItemEntity item) {
		this.item = item;
	}


	@Override
	public String toString() {
		return "SceneItemChangeEvent [optFlag=" + optFlag + ", editText=" + editText + ", position=" + position
				+ ", item=" + item + "]";
	}
	



}
