package vn.com.cyretro.tms.common

import com.google.gson.reflect.TypeToken

import vn.com.cyretro.tms.entity.project.member.Member

import java.util.ArrayList

//clone project member
class CloneMemberListType : TypeToken<ArrayList<Member?>>() {
}
