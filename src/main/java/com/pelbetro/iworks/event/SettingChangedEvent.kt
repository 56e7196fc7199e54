package com.pelbetro.iworks.event

/**
 * Posted after a message category's pin or push setting was saved.
 */
class SettingChangedEvent
