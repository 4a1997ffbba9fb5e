package vn.com.cyretro.tms.entity.tasks

class TagUser {
    /**
     * Leaves all three fields null; the other constructor fills them.
     */
    constructor()
    constructor(userID: String?, email: String?, full_name: String?) {
        UserID = userID
        Email = email
        FullName = full_name

    }

    var UserID : String? = null

    var Email : String? = null

    var FullName : String? = null
}
