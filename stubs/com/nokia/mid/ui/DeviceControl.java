/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves. A phone's
 * backlight is a device, so this only lets the project's code run: setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
