package com.lanlevio.scc.util;

public class FileExplorer {

	/**
	 * One row of a file list: the file's name and its icon's drawable id.
	 */
	public static class Item {
		public String file;
		public int icon;

		public Item(String file, int icon) {
			this.file = file;
			this.icon = icon;
		}
	}
}
