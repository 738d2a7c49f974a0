/*
 * Project-local subclass of the library BaseResult that adds no members of its own.
 */
package com.qualanex.fishrun.bean;

public class BaseResult<T> extends com.solrebex.toolslibrary.net.bean.BaseResult<T> {
}
