package com.pelbetro.iworks.event

/**
 * Posted when a push notification arrives; the message inbox reloads its categories on it.
 */
class MessageRefreshEvent
