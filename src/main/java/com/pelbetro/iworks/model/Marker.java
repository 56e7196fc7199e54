package com.pelbetro.iworks.model;

/**
 * 标记
 */
public final class Marker {
}
