/*
 * Single constant, passed as the type argument of DownloadParams, which does not keep it.
 */
package com.norvetor.sdklm.download;

/**
 * Kind of a download request. Every caller asks for a plain one-file download.
 */
public enum DownloadType {
	Normal
}
