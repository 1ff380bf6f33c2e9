package com.nordabex.meituan.emoji;

/**
 * One entry of assets/face.json: face_id is the drawable suffix ("001" for face_001), face_name the
 * text key ("[微笑]").
 */
public class Face {
	private String face_id;
	private String face_name;

	public Face() {
		super();
	}

	public String getFace_id() {
		return face_id;
	}

	public void setFace_id(String face_id) {
		this.face_id = face_id;
	}

	public String getFace_name() {
		return face_name;
	}

	public void setFace_name(String face_name) {
		this.face_name = face_name;
	}
}
