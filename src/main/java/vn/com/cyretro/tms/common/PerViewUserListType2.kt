package vn.com.cyretro.tms.common

import com.google.gson.reflect.TypeToken

import vn.com.cyretro.tms.entity.login.User

import java.util.ArrayList

//user list per view
class PerViewUserListType2 : TypeToken<ArrayList<User>>() {
}
