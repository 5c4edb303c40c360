/*
 * A file-browser row that sorts by type first, then by the directory flag, then by name.
 */
package com.syvetia.gvg.filebrowser;

import android.graphics.drawable.Drawable;

/**
 * 文件浏览列表的一行：图标加文字
 */
public class IconText implements Comparable<IconText> {

	private String text;
	private Drawable icon;
	/** 0 目录（含返回上一级），1 文件 **/
	private int type;
	/** 文件的完整路径，目录为空 **/
	private String url;
	private boolean isDir;

	public IconText(String text, Drawable icon, int type, String url, boolean isDir) {
		this.text = text;
		this.icon = icon;
		this.type = type;
		this.url = url;
		this.isDir = isDir;
	}

	public String getText() {
		return text;
	}

	public Drawable getIcon() {
		return icon;
	}

	/** 返回上一级在最前，然后目录，最后文件；同类按名称排序. **/
	@Override
	public int compareTo(IconText other) {
		if (type != other.type) {
			return type - other.type;
		}
		if (isDir != other.isDir) {
			// Within the same type, an entry with isDir false sorts before one with isDir true.
			return isDir ? 1 : -1;
		}
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		return text.compareTo(other.text);
	}
}
