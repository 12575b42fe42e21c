/*
 * A callback contract through which an implementer receives a single data string.
 */
package com.app.calander;

public interface NotifyDataAdapter {
	
	public void updateValues(String data);
}
