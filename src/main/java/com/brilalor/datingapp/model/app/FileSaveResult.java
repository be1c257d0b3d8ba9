/*
 * Holds a save request's id, its file path (null from the one-argument constructor) and mutable
 * error and finished flags.
 */
package com.brilalor.datingapp.model.app;

public class FileSaveResult {
	public final String filePath;
	public final String requestId;

	public boolean hasErrors = false;
	public boolean finished = false;

	public FileSaveResult(String requestId) {
		this.requestId = requestId;
		this.filePath = null;
	}

	public FileSaveResult(String filePath, String requestId) {
		this.filePath = filePath;
		this.requestId = requestId;
	}
}
