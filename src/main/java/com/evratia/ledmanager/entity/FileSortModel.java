/*
 * Holds one row of the file list as five values set once in the constructor; there are no setters,
 * so a row never changes after it is built, and a list already sorted by its key stays sorted.
 */
package com.evratia.ledmanager.entity;

/**
 * 文件列表的一项，按sortLetters排序
 */
public class FileSortModel {
	private String sortLetters;
	private String fileName;
	private int imgResId;
	private String filePath;
	/**
	 * 1 = picture
	 */
	private int fileType;

	public FileSortModel(String sortLetters, String fileName, int imgResId, String filePath, int fileType) {
		this.sortLetters = sortLetters;
		this.fileName = fileName;
		this.imgResId = imgResId;
		this.filePath = filePath;
		this.fileType = fileType;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public String getFileName() {
		return fileName;
	}

	public int getImgResId() {
		return imgResId;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getFileType() {
		return fileType;
	}
}
