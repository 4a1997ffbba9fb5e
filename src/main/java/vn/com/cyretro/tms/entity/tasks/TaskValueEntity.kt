package vn.com.cyretro.tms.entity.tasks

data class TaskValueEntity(
    var Avatar: String?= null,
    var FullName: String?= null,
    var Latitude: Double?= null,
    var Longitude: Double?= null,
    var Time: String?= null,
    var UserID: String?= null
) {
}
