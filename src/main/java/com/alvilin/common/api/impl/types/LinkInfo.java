package com.alvilin.common.api.impl.types;

/**
 * 链接的数据封装类
 * 
 */
public final class LinkInfo implements Model {

	/**
	 * A sort order of the subject list: url is its label, sort its key, total the subjects in it.
	 */
	public String sort;
	public String title;
	public String url;
	public int total;
}
