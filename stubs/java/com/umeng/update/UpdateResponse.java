/*
 * Stand-in for the Umeng update SDK's answer (the SDK is not served by any registry): the version
 * on offer, its notes, the package URL and its md5.
 */
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
    public String new_md5;
}
