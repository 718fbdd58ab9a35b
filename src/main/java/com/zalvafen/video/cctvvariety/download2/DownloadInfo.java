/*
 * Mutable record of one download that DownloadHandler moves between Bundles and the downloads
 * provider. fromBundle and toBundle use the same lowercase keys, so a round trip keeps every
 * field, while copyFrom and describe serve copying and logging.
 */
package com.zalvafen.video.cctvvariety.download2;

import android.os.Bundle;

public final class DownloadInfo {
	public String contentId;
	public String contentName;
	public String contentType;
	public long currentBytes;
	public long totalBytes;
	public String uri;
	/**
	 * Path that DownloadHandler.deleteFile removes along with the record.
	 */
	public String fileName;
	public String icon;
	/**
	 * Default status for a new record; fromBundle overwrites it, with 0 when the bundle has no
	 * "status" key.
	 */
	public int status = 6;
	public long timestamp;

	/**
	 * Fills this instance and returns it, which allows new DownloadInfo().fromBundle(b); absent
	 * keys give null for strings and 0 for numbers.
	 */
	public final DownloadInfo fromBundle(Bundle bundle) {
		this.contentId = bundle.getString("contentid");
		this.contentName = bundle.getString("contentname");
		this.contentType = bundle.getString("contenttype");
		this.currentBytes = bundle.getLong("currentbytes");
		this.totalBytes = bundle.getLong("totalbytes");
		this.uri = bundle.getString("uri");
		this.fileName = bundle.getString("filename");
		this.icon = bundle.getString("icon");
		this.status = bundle.getInt("status");
		this.timestamp = bundle.getLong("timestamp");

		return this;
	}

	/**
	 * Builds a fresh Bundle on each call, keyed exactly as fromBundle reads it.
	 */
	public final Bundle toBundle() {
		Bundle bundle = new Bundle();
		
		bundle.putString("contentid", this.contentId);
		bundle.putString("contentname", this.contentName);
		bundle.putString("contenttype", this.contentType);
		bundle.putLong("currentbytes", this.currentBytes);
		bundle.putLong("totalbytes", this.totalBytes);
		bundle.putString("uri", this.uri);
		bundle.putString("filename", this.fileName);
		bundle.putString("icon", this.icon);
		bundle.putInt("status", this.status);
		bundle.putLong("timestamp", this.timestamp);

		return bundle;
	}

	/**
	 * Assigns field by field, so the String fields end up referring to the same objects as the
	 * source's.
	 */
	public final DownloadInfo copyFrom(DownloadInfo downloadInfo) {
		this.contentId = downloadInfo.contentId;
		this.contentName = downloadInfo.contentName;
		this.contentType = downloadInfo.contentType;
		this.currentBytes = downloadInfo.currentBytes;
		this.totalBytes = downloadInfo.totalBytes;
		this.uri = downloadInfo.uri;
		this.fileName = downloadInfo.fileName;
		this.icon = downloadInfo.icon;
		this.status = downloadInfo.status;
		this.timestamp = downloadInfo.timestamp;

		return this;
	}
	
	/**
	 * Builds a newline-separated dump of all fields for logging, starting and ending with a
	 * newline.
	 */
	public final String describe() {
		String content =  "\ncontentid = "    + this.contentId
                        + "\ncontentname = "  + this.contentName
                        + "\ncontenttype = "  + this.contentType
                        + "\ncurrentbytes = " + this.currentBytes
                        + "\ntotalbytes = "   + this.totalBytes
                        + "\nuri = "          + this.uri
                        + "\nfilename = "     + this.fileName
                        + "\nicon = "         + this.icon
                        + "\nstatus = "       + this.status
                        + "\ntimestamp = "    + this.timestamp
                        + "\n";
		
		return content;
	}
	
}
