/*
 * Single-method callback that carries an untyped result, such as a permission outcome.
 */
package com.bravelor.mudgame;

public interface CallBack {
	void callBack(Object obj);
}
