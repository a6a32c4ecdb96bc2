/*
 * Declares two callback hooks, one for a start and one for a finish.
 */
package com.garlanor.RNPrint;

public interface RNPrintListener {
	public void onStart();
	public void onFinish();
}
