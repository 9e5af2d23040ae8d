/*
 * Plain holder for a session id and name, with an enabled flag that defaults to true.
 */
package com.alvilin.weixin.data;

public final class WeixinSession {

    public String id;

    public String name;

    public boolean enabled = true;
}
