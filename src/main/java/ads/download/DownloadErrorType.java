package ads.download;

public enum DownloadErrorType {
	/**
	 * The target file is already there and overwriting was not asked for.
	 */
	DOWNLOADFILE_EXISTING,
	/**
	 * The server answered with a status outside 2xx.
	 */
	HTTP_ERROR,
	/**
	 * Connecting, reading or writing failed.
	 */
	IO_ERROR
}
