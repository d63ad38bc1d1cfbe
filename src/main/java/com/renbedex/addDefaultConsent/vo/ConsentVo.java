/*
 * Pairs the name a consent document is uploaded under with the path of its file.
 */
package com.renbedex.addDefaultConsent.vo;

public class ConsentVo {
	private String fileName;
	private String filePath;

	public ConsentVo(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
