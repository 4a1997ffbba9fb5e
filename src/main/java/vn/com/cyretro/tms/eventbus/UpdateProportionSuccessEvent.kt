package vn.com.cyretro.tms.eventbus

/**
 * Posted when the weights of subtasks or checklist items were saved.
 */
class UpdateProportionSuccessEvent

