/*
 * Carries the cause of a failed download to a DownloadListener. The error type picks the case, the
 * message describes it, and the file is the target the download was writing to.
 */
package ads.download;

import java.io.File;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	private final DownloadErrorType errorType;
	private final File file;

	public DownloadException(DownloadErrorType errorType, String message, File file) {
		super(message);
		this.errorType = errorType;
		this.file = file;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public DownloadErrorType getErrorType() {
		return errorType;
	}

	/**
	 * The target file of the download.
	 */
	public File getFile() {
		return file;
	}
}
