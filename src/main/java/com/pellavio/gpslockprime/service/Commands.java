/*
 * Holds the string constants for the service's command intents; SERVICE is the intent action and
 * the rest are command values.
 */
package com.pellavio.gpslockprime.service;

public interface Commands {
	//Intent action
    String SERVICE="com.pellavio.gpslock.service.COMMANDS";
    String COMMAND="command";
    String UPDATE_WK = "update_wk";
    String UPDATE_SCR = "update_scr";
    String UPDATE_CFG = "update_cfg";
}
