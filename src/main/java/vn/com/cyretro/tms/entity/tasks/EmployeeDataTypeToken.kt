/*
 * Gson type token that keeps the ArrayList<Member> element type for list deserialization.
 */
package vn.com.cyretro.tms.entity.tasks

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.com.cyretro.tms.entity.project.member.Member

class EmployeeDataTypeToken : TypeToken<ArrayList<Member>>() {}
