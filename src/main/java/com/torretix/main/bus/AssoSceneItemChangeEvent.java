/*
 * Event object describing an operation on one associated scene item: the item itself, the EditText
 * being operated on, the item's index and an operation flag. The meaning of the flag is agreed
 * between the poster and the subscriber.
 */
package com.torretix.main.bus;

import android.widget.EditText;

import com.torretix.main.domain.AssoScenceItemEntity;

public class AssoSceneItemChangeEvent extends BaseEvent {
	/**
	 * @Fields optFlag : 操作标识
	 */
	private int optFlag = 0;
	/**
	 * @Fields editText : 当前操作view对象
	 */
	private EditText editText;
	/**
	 * @Fields position : 操作item的索引
	 */
	private int position;
	/**
	 * @Fields item : 操作item对象
	 */
	private AssoScenceItemEntity item;

	/**
	 * Private, so every instance gets all four values from the public constructor, and the
	 * initializer of 0 for optFlag is then overwritten.
	 */
	private AssoSceneItemChangeEvent() {
	}

	public AssoSceneItemChangeEvent(AssoScenceItemEntity item, EditText editText, int position, int optFlag) {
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

	public AssoScenceItemEntity getItem() {
		return item;
	}

	public void setItem(AssoScenceItemEntity item) {
		this.item = item;
	}

	@Override
	public String toString() {
		// Log output is labelled SceneItemChangeEvent rather than the class name, so search logs
		// for that label.
		return "SceneItemChangeEvent [optFlag=" + optFlag + ", editText=" + editText + ", position=" + position + ", item=" + item + "]";
	}

	

}
