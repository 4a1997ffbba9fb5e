package vn.com.cyretro.tms.eventbus

/**
 * Posted when a board column was deleted.
 */
class ReloadDeleteKanban

