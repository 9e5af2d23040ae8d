/*
 * Accepts files whose names end in ".tv", which is case-sensitive, and "tvlist.txt" in any letter
 * case.
 */
package com.alvilin.common.api;

import java.io.File;
import java.io.FileFilter;

class TvFileFilter implements FileFilter {

    /**
     * 匹配所有以.tv为后缀的文件以及tvlist.txt
     * 
     * @param f
     *        文件
     * @return 若文件名以.tv为后缀或为tvlist.txt(不区分大小写),则返回true,否则返回false
     */
    @Override
    public final boolean accept(File f) {
        return f.getName().endsWith(".tv") || f.getName().equalsIgnoreCase("tvlist.txt");
    }

}
