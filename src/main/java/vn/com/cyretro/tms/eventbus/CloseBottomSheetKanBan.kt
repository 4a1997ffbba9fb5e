package vn.com.cyretro.tms.eventbus

/**
 * Asks the board filter sheet to close.
 */
class CloseBottomSheetKanBan

