package vn.com.cyretro.tms.entity

/** The member type stands under this name in some imports. */
typealias Member = vn.com.cyretro.tms.entity.project.member.Member
