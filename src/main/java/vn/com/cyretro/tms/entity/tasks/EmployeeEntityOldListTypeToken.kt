/*
 * Gson type token that captures ArrayList<Member> for reading a member list from JSON.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

class EmployeeEntityOldListTypeToken : TypeToken<ArrayList<Member>>() {}
