/*
 * Queues a local image for FTP upload as an ORMLite row: localPath points at the file on the
 * device, url holds its relative path on FTP, and status marks whether it has gone up yet.
 */
package com.velmerio.guider.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 待上传到FTP的本地图片：status 1 未上传，0 已上传
 */
@DatabaseTable
public class UploadImageModel {

	/**
	 * Assigned by ORMLite on insert; no other column is unique, so the same localPath can be
	 * queued more than once.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "localPath")
	private String localPath;

	// FTP上的相对路径
	@DatabaseField(columnName = "url")
	private String url;

	@DatabaseField(columnName = "status")
	private int status;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
