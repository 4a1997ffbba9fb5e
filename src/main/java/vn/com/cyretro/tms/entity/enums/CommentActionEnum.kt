/*
 * Actions offered on a comment: reply to it, edit, copy or delete it.
 */
package vn.com.cyretro.tms.entity.enums

enum class CommentActionEnum {
    REPLY,
    EDIT,
    COPY,
    DELETE
}
