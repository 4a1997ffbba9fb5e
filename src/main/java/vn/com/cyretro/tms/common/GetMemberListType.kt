package vn.com.cyretro.tms.common

import com.google.gson.reflect.TypeToken

import vn.com.cyretro.tms.entity.project.member.Member

import java.util.ArrayList

//project member
class GetMemberListType : TypeToken<ArrayList<Member?>>() {
}
