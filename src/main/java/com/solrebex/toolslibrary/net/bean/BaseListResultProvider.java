/*
 * Exposes a readable and replaceable list of items of type T.
 */
package com.solrebex.toolslibrary.net.bean;

import java.util.List;

public interface BaseListResultProvider<T>{

    List<T> getList();

    void setList( List<T> list);
}
