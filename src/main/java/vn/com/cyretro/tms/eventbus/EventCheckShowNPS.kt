package vn.com.cyretro.tms.eventbus

/**
 * Posted after a task is completed, to check whether the NPS survey should open.
 */
class EventCheckShowNPS

