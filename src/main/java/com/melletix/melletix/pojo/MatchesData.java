package com.melletix.melletix.pojo;

/**
 * A matched user; MessageFragment only declares a list of these.
 */
public class MatchesData {
}
