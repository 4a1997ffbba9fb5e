/*
 * Holds one AddColumnParam body in a mutable property, with no logic.
 */
package vn.com.cyretro.tms.eventbus

import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam

class AddColumnKanBanEvent(var body: AddColumnParam)
