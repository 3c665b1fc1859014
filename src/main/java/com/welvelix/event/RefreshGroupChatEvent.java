/*
 * Empty marker type with no fields; only its type can carry meaning.
 */
package com.welvelix.event;

public class RefreshGroupChatEvent {

}
