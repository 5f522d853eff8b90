/*
 * Event object that pairs a scene item entity with a linkage string; both are set by the public
 * constructor or by the setters.
 */
package com.torretix.main.bus;

import com.torretix.main.domain.SceneItemEntity;

public class AddSceneEvent extends BaseEvent {
	private SceneItemEntity sceneItemEntity;
	private String linkage;
	/**
	 * Private, so new instances must go through the two-argument constructor.
	 */
	private AddSceneEvent(){}

	public AddSceneEvent(SceneItemEntity sceneItemEntity,String linkage) {
		this.sceneItemEntity = sceneItemEntity;
		this.linkage = linkage;
	}

	public SceneItemEntity getSceneItemEntity() {
		return sceneItemEntity;
	}

	public void setSceneItemEntity(SceneItemEntity sceneItemEntity) {
		this.sceneItemEntity = sceneItemEntity;
	}

	public String getLinkage() {
		// A null linkage is returned here as an empty string, while toString still prints null.
		return linkage==null?"":linkage;
	}

	public void setLinkage(String linkage) {
		this.linkage = linkage;
	}

	@Override
	public String toString() {
		return "AddSceneEvent{" +
				"sceneItemEntity=" + sceneItemEntity +
				", linkage='" + linkage + '\'' +
				'}';
	}
}
