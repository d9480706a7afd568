package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK arc overlay (through three points); nothing is drawn.
 */
public class Arc extends Overlay {
}
