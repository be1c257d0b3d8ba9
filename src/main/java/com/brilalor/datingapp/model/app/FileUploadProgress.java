/*
 * Tracks an upload request by id, stored as text even when given as an int; progress starts at -1,
 * and url, error and finished fields are mutable.
 */
package com.brilalor.datingapp.model.app;

public class FileUploadProgress {
	public final String requestId;

	public double progress = -1;
	public String url;
	public boolean hasErrors = false;
	public boolean finished = false;

	public FileUploadProgress(int requestId) {
		this.requestId = String.valueOf(requestId);
	}

	public FileUploadProgress(String requestId) {
		this.requestId = requestId;
	}
}
