/*
 * A callback that delivers a single text result to its implementer.
 */
package com.eldalia.p2p.listener;

public interface OnTextResultListener {
	public void onTextResult(String text);
}
