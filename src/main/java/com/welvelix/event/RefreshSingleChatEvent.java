/*
 * Declares no fields or methods, so instances carry nothing but their type.
 */
package com.welvelix.event;

public class RefreshSingleChatEvent {

}
