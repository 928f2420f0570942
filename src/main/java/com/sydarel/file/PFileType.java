/*
 * Classifies a File by the text after the last dot in its name, matched case-insensitively against
 * four fixed extension lists. Each of the four static checks splits the name the same way and
 * scans its own list, so adding an extension only means adding it to the right array. The class
 * holds no per-call state.
 */
package com.sydarel.file;

import java.io.File;

/**
 * Grouping of PFile types.. used for checking file type
 * 
 */
public final class PFileType {

	/**
	 * Entries are lowercase and have no dot; matching relies on equalsIgnoreCase, so "JPG" still
	 * counts as an image.
	 */
	private static final String[] documentExtensions, imageExtensions, audioExtensions, videoExtensions;
	static {
		documentExtensions = new String[] {
			"pdf", "doc", "txt"
		};

		imageExtensions = new String[] {
			"png", "jpg", "jpeg", "gif"
		};

		audioExtensions = new String[] {
			"mp3"
		};

		videoExtensions = new String[] {
			"mp4", "vob", "mkv", "mov", "avi", "rmvb", "3gp"
		};
	}

	/**
	 * Only static members are used, so no instance is ever built.
	 */
	private PFileType() {
	}

	public static boolean isDocument(File file) {
		boolean result = false;
		// A name such as "notes" gives one piece and returns false; "file." also gives one, since
		// split drops trailing empty strings.
		String[] text = file.getName().split("\\.");
		if( text.length > 1 ) {
			// For "photo.backup.JPG" this is "JPG", which matches "jpg".
			String end = text[text.length - 1]; //get last string
			for (String ext : documentExtensions) {
				if (ext.equalsIgnoreCase(end)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isImage(File file) {
		boolean result = false;
		String[] text = file.getName().split("\\.");
		if( text.length > 1 ) {
			String end = text[text.length - 1]; //get last string
			for (String ext : imageExtensions) {
				if (ext.equalsIgnoreCase(end)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isAudio(File file) {
		boolean result = false;
		String[] text = file.getName().split("\\.");
		if( text.length > 1 ) {
			String end = text[text.length - 1]; //get last string
			for (String ext : audioExtensions) {
				if (ext.equalsIgnoreCase(end)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isVideo(File file) {
		boolean result = false;
		String[] text = file.getName().split("\\.");
		if( text.length > 1 ) {
			String end = text[text.length - 1]; //get last string
			for (String ext : videoExtensions) {
				if (ext.equalsIgnoreCase(end)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Document PFile type
	 */
	public final static int TYPE_DOC = 0;

	/**
	 * Image PFile type
	 */
	public static final int TYPE_IMG = 1;

	/**
	 * Music PFile type
	 */
	public static final int TYPE_MUS = 2;

	/**
	 * Video PFile type
	 */
	public static final int TYPE_VID = 3;
}
