package vn.com.cyretro.tms.eventbus

/**
 * Posted when a push notification arrived, to raise the unread count.
 */
class EventInCreateNotificationCount

