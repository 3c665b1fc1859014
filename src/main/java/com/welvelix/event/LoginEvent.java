/*
 * Carries whether a login succeeded, as a public mutable flag.
 */
package com.welvelix.event;

public class LoginEvent {

	public boolean success;
	
	public LoginEvent(boolean success){
		this.success = success;
	}
	
}
