/*
 * Describes one download and collects what a download space finds out about it. Name, suffix and
 * type are derived once from the URL given to the constructor and do not follow later setUrl
 * calls, so the id stays fixed while the URL changes.
 */
package com.welrerio.ge.b;

import java.io.File;

/**
 * One download: its URL and save directory, and what a download space learns about it.
 */
public class DownloadItem {

	private String url;
	private final String saveDir;
	/** The URL's last path segment; it is also the id. */
	private final String name;
	private final String suffix;
	/** "2" for .mpk, else "1". */
	private final String type;
	private String appId;
	private boolean goldenEgg;
	private int startFlag;
	private String serverHost;
	private String baseUrl;
	private String longUrl;
	private File file;
	private int size;
	private long downloadedSize;
	private int speed;
	private int downloadState;
	private int errorType;
	private String fileMd5;
	private String serverMd5;

	/**
	 * url must not be null; it is read at once to derive the name.
	 */
	public DownloadItem(String url, String saveDir) {
		this.url = url;
		this.saveDir = saveDir;
		this.name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// The suffix keeps the dot: "game.apk" gives ".apk", "readme" gives "", "a.b.mpk" gives
		// ".mpk".
		this.suffix = dot < 0 ? "" : name.substring(dot);
		// The comparison is case-sensitive, so ".MPK" gets type "1".
		this.type = suffix.equals(".mpk") ? "2" : "1";
	}

	public String getId() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getType() {
		return type;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public String getAppId() {
		return appId;
	}

	public boolean isGoldenEgg() {
		return goldenEgg;
	}

	public int getStartFlag() {
		return startFlag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setLongUrl(String longUrl) {
		this.longUrl = longUrl;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setServerMd5(String serverMd5) {
		this.serverMd5 = serverMd5;
	}
}
