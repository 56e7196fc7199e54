package com.pelbetro.iworks.model;

// 占位符
public final class Placeholder {
}
