package com.alvilin.common.api.impl.types;

/**
 * 链接的数据封装类
 * 
 */
public final class LinkInfo implements Model {

	/**
	 * kind is an integer whose values are not interpreted here.
	 */
	public String image;
	public String title;
	public String url;
	public int kind;
}
