package com.solrebex.toolslibrary.net.bean;

/**
 * 混淆数据类 不能删除
 */
public interface Keep {
}
