/*
 * Declares the client-side HTTP contract for the task-management backend, covering sign-in and
 * token refresh, the dashboard, notifications, departments, projects and kanban boards, tasks and
 * approvals, reports, attachments and document signing. A Retrofit proxy turns each annotated
 * method into a request template: the verb and path come from the annotation, `@Path` and `@Query`
 * arguments fill the URL, and the converter serialises `@Body` objects to JSON. Each call returns
 * an Observable that issues the request when subscribed. Most results are parsed into the
 * `BaseAppResponse` wrapper, while a few return raw bodies or full `Response` objects so the
 * caller can read the status and headers. The interface keeps no state and enforces no call order;
 * paths with a leading slash resolve from the host root, and the others resolve under the base
 * URL's own path.
 */
package vn.com.cyretro.tms.service

import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

import vn.com.cyretro.tms.base.BaseParams
import vn.com.cyretro.tms.base.SearchUserParams
import vn.com.cyretro.tms.base.entity.BaseAppResponse
import vn.com.cyretro.tms.base.entity.BaseListResponse
import vn.com.cyretro.tms.base.entity.BaseListResponseApp
import vn.com.cyretro.tms.base.entity.ResendOTPEntity
import vn.com.cyretro.tms.entity.CalculateDateParam
import vn.com.cyretro.tms.entity.CalculateDateResponse
import vn.com.cyretro.tms.entity.CalculateDayParam
import vn.com.cyretro.tms.entity.CheckListParam
import vn.com.cyretro.tms.entity.CheckRequireUpdateParamEntity
import vn.com.cyretro.tms.entity.DataIconEntity
import vn.com.cyretro.tms.entity.DataRoleTypeEntity
import vn.com.cyretro.tms.entity.DeleteParam
import vn.com.cyretro.tms.entity.GetTaskNeedToApproveParam
import vn.com.cyretro.tms.entity.LeaveDepartChild
import vn.com.cyretro.tms.entity.LoginWithOTPAnotherWay
import vn.com.cyretro.tms.entity.OTPEntity
import vn.com.cyretro.tms.entity.OrganizationEntity
import vn.com.cyretro.tms.entity.ProjectArchiveParam
import vn.com.cyretro.tms.entity.ProjectTempParam
import vn.com.cyretro.tms.entity.RoleAreaEntity
import vn.com.cyretro.tms.entity.RoleTypeUserEntity
import vn.com.cyretro.tms.entity.SaveUserOptionParam
import vn.com.cyretro.tms.entity.SortTaskParam
import vn.com.cyretro.tms.entity.SubmitSurveyParam
import vn.com.cyretro.tms.entity.SurveyResponse
import vn.com.cyretro.tms.entity.TokenEntity
import vn.com.cyretro.tms.entity.UpdateFieldParams
import vn.com.cyretro.tms.entity.UpdateMultiTaskParam
import vn.com.cyretro.tms.entity.UpdateTagParams
import vn.com.cyretro.tms.entity.ValidateApprovalResponse
import vn.com.cyretro.tms.entity.calendar.DataCalendarEntity
import vn.com.cyretro.tms.entity.checklist.CheckListEntity
import vn.com.cyretro.tms.entity.checklist.SaveProportionCheckListParam
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.clonetask.ChildTaskCloneEntity
import vn.com.cyretro.tms.entity.department.AddDepartmentParam
import vn.com.cyretro.tms.entity.department.BodyListDepartmentUser
import vn.com.cyretro.tms.entity.department.DataDepartmentEntity
import vn.com.cyretro.tms.entity.department.DepartmentReportData
import vn.com.cyretro.tms.entity.department.DepartmentResponse
import vn.com.cyretro.tms.entity.department.DetailDepartmentParam
import vn.com.cyretro.tms.entity.department.ListDepartmentUserEntity
import vn.com.cyretro.tms.entity.department.SearchProjectParam
import vn.com.cyretro.tms.entity.document.AttachmentByProjectIDTotalObj
import vn.com.cyretro.tms.entity.document.DocumentEntity
import vn.com.cyretro.tms.entity.documentsign.DocumentCloneParam
import vn.com.cyretro.tms.entity.documentsign.SaveListFileSign
import vn.com.cyretro.tms.entity.documentsign.SignDocumentParams
import vn.com.cyretro.tms.entity.documentsign.SignRequestDocumentEntity
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentParams
import vn.com.cyretro.tms.entity.documentsign.TemplateDocumentRes
import vn.com.cyretro.tms.entity.enums.ListTypeReport
import vn.com.cyretro.tms.entity.files.FileComment
import vn.com.cyretro.tms.entity.forwardapproval.ForwardApproval
import vn.com.cyretro.tms.entity.forwardapproval.UnForwardApprovalParam
import vn.com.cyretro.tms.entity.kanban.DataDetailKanBanProject
import vn.com.cyretro.tms.entity.kanban.KanbansItem
import vn.com.cyretro.tms.entity.kanban.addcolumn.AddColumnParam
import vn.com.cyretro.tms.entity.kanban.addcolumn.DataAddColumnEntity
import vn.com.cyretro.tms.entity.kanban.editcolumn.EditColumnParam
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.OrderInColumnParam
import vn.com.cyretro.tms.entity.kanban.kanbansortorder.TaskSortOrderOutKanbanParam
import vn.com.cyretro.tms.entity.kanban.log.LogDataEntity
import vn.com.cyretro.tms.entity.kanban.reporttaskbyproject.DataReportTaskByProjectEntity
import vn.com.cyretro.tms.entity.kanban.reporttaskbyproject.ReportTaskByProjectParam
import vn.com.cyretro.tms.entity.license.LicenseEntity
import vn.com.cyretro.tms.entity.login.LoginData
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.MisaIdToken
import vn.com.cyretro.tms.entity.login.MobileWidget
import vn.com.cyretro.tms.entity.login.MobileWidgetItem
import vn.com.cyretro.tms.entity.login.RefreshTokenEntity
import vn.com.cyretro.tms.entity.login.TenantDataResponse
import vn.com.cyretro.tms.entity.login.User
import vn.com.cyretro.tms.entity.notification.ListNotificationDataEntity
import vn.com.cyretro.tms.entity.notification.ListNotificationParam
import vn.com.cyretro.tms.entity.overview.DepartmentProjectEntity
import vn.com.cyretro.tms.entity.overview.ListWidgetDataResponse
import vn.com.cyretro.tms.entity.overview.WidgetDepartmentParam
import vn.com.cyretro.tms.entity.overview.WidgetProjectParam
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeEntity
import vn.com.cyretro.tms.entity.overview.reportemployee.ReportEmployeeParam
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayEntity
import vn.com.cyretro.tms.entity.overview.sumtasktoday.SumTaskTodayParam
import vn.com.cyretro.tms.entity.overview.tabreport.DepartmentSettingResponse
import vn.com.cyretro.tms.entity.overview.tabreport.ListProjectEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportEntity
import vn.com.cyretro.tms.entity.overview.tabreport.ReportParam
import vn.com.cyretro.tms.entity.overview.tabreport.SaveSettingReportParam
import vn.com.cyretro.tms.entity.overview.tabreport.TabReportDetailParam
import vn.com.cyretro.tms.entity.permission.PermissionDataEntity
import vn.com.cyretro.tms.entity.project.EisenhowerItem
import vn.com.cyretro.tms.entity.project.ParamReportTaskUserByDate
import vn.com.cyretro.tms.entity.project.Project
import vn.com.cyretro.tms.entity.project.ReportProjectTaskCount
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.push.DeviceParamEntity
import vn.com.cyretro.tms.entity.reportproject.DataReportSumByTaskByUser
import vn.com.cyretro.tms.entity.reportproject.DataReportTaskUserByDate
import vn.com.cyretro.tms.entity.reportproject.EmployeeReportParam
import vn.com.cyretro.tms.entity.search.SearchParam
import vn.com.cyretro.tms.entity.search.SearchResponse
import vn.com.cyretro.tms.entity.taskremind.TaskRemindDetailV2Obj
import vn.com.cyretro.tms.entity.taskremind.TaskRemindParam
import vn.com.cyretro.tms.entity.tasks.AssigneeUpdateParam
import vn.com.cyretro.tms.entity.tasks.Assigner
import vn.com.cyretro.tms.entity.tasks.AssignerDeleteParam
import vn.com.cyretro.tms.entity.tasks.AutomationLockEntity
import vn.com.cyretro.tms.entity.tasks.CommentEntity
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.DataCommentHistory
import vn.com.cyretro.tms.entity.tasks.DuplicateTaskEntity
import vn.com.cyretro.tms.entity.tasks.GoogleCalendarParam
import vn.com.cyretro.tms.entity.tasks.InvolvesUpdateParam
import vn.com.cyretro.tms.entity.tasks.ParamAssignUserProject
import vn.com.cyretro.tms.entity.tasks.PeopleInvolvedBody
import vn.com.cyretro.tms.entity.tasks.PostLikeEntity
import vn.com.cyretro.tms.entity.tasks.RemindTask
import vn.com.cyretro.tms.entity.tasks.SaveTaskWeightParam
import vn.com.cyretro.tms.entity.tasks.SignFileTemplateParam
import vn.com.cyretro.tms.entity.tasks.TagResponse
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.entity.tasks.TaskApproval
import vn.com.cyretro.tms.entity.tasks.TaskApprovalLogParam
import vn.com.cyretro.tms.entity.tasks.TaskApprovalUser
import vn.com.cyretro.tms.entity.tasks.TaskArchiveParam
import vn.com.cyretro.tms.entity.tasks.TaskCountDataEntity
import vn.com.cyretro.tms.entity.tasks.TaskCountParamEntity
import vn.com.cyretro.tms.entity.tasks.TaskCustomFieldDetailObj
import vn.com.cyretro.tms.entity.tasks.TaskDelayHistoryEntity
import vn.com.cyretro.tms.entity.tasks.TaskDelayHistoryParam
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.entity.tasks.TaskDetailResponseV2
import vn.com.cyretro.tms.entity.tasks.TaskGetParam
import vn.com.cyretro.tms.entity.tasks.TaskLogParams
import vn.com.cyretro.tms.entity.tasks.TaskPeopleInvolvedAndAssigneeParam
import vn.com.cyretro.tms.entity.tasks.TaskRepeatEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagEntity
import vn.com.cyretro.tms.entity.tasks.TaskTagResponse
import vn.com.cyretro.tms.entity.tasks.TaskToDoAndPendingEntity
import vn.com.cyretro.tms.entity.tasks.TemplateProjectEntity
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleParam
import vn.com.cyretro.tms.entity.tasks.TokenDownloadPublicMultipleResponse
import vn.com.cyretro.tms.entity.tasks.UpdateMultipleDueDateParam
import vn.com.cyretro.tms.entity.uploadfile.DataUploadFileEntity
import vn.com.cyretro.tms.entity.uploadfile.SaveFileObject
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParam
import vn.com.cyretro.tms.entity.uploadfile.SaveListFileParamCommonDoc
import vn.com.cyretro.tms.model.ReLoginTokenEntity
import vn.com.cyretro.tms.model.report.TaskReportNotDoneEmploye
import vn.com.cyretro.tms.model.report.TaskStateInReport

interface IApiService {

    /**
     * đăng nhập
     */
    @POST("APIS/AuthenAPI/API/account/login")
    fun login(@Body loginObject: LoginObject): Observable<Response<ResponseBody>>

    /**
     * This path has no leading slash, so it resolves under the base URL's path rather than at the
     * host root. With a base path of /x/, the request goes to /x/APIS/AuthenAPI/..., whereas a
     * template starting "/task/..." goes to /task/... on the same host. Unlike `login`, the reply
     * is parsed into the wrapper, so the status code and headers are not returned to the caller.
     */
    @POST("APIS/AuthenAPI/api/Account/refreshamistoken")
    fun refreshToken(@Body refreshToken: RefreshTokenEntity): Observable<BaseAppResponse<LoginData>>

    /**
     * Both tokens travel in the query string of a GET. When either argument is null, Retrofit
     * drops that parameter instead of sending an empty value, so the server can receive the
     * request with only one of the two parameters, or with neither.
     */
    @GET("APIS/AuthenAPI/API/account/refreshmisaidtoken")
    fun refreshMisaIdToken(
        @Query("sessionID") sessionId: String?,
        @Query("refreshToken") refreshToken: String?
    ): Observable<BaseAppResponse<MisaIdToken>>

    /**
     * login re token
     */
    @POST("APIS/AuthenAPI/api/Account/reloginbytoken")
    fun reLoginByToken(@Body reLoginTokenEntity: ReLoginTokenEntity): Observable<Response<ResponseBody>>

    /**
     * Retrofit percent-encodes `code` and `codeVerifier`, but `redirectUri` is marked `encoded =
     * true` and is inserted exactly as given, so the caller must pass it already encoded. For
     * example, the value a%2Fb is sent unchanged; without the flag the percent sign would be
     * encoded again and the value would arrive as a%252Fb. The result is a raw `Response`, so the
     * caller reads the status code and parses the body itself.
     */
    @GET("APIS/AuthenAPI/api/Account/sso-callback")
    fun loginWithAuthenCode(
        @Query("code") code: String,
        @Query("codeVerifier") codeVerifier: String,
        @Query(value = "redirectUri", encoded = true) redirectUri: String
    ): Observable<Response<ResponseBody>>

    /**
     * check Update
     */
    @POST("APIS/AuthenAPI/API/Account/checkupdate")
    fun checkRequireUpdate(@Body body: CheckRequireUpdateParamEntity): Observable<BaseAppResponse<Any>>

    /**
     * đăng nhập với tenant
     */
    @POST("APIS/AuthenAPI/API/Account/loginwithtenant")
    fun loginWithTenant(@Body objectLogin: RequestTenantLogin): Observable<Response<ResponseBody>>

    /**
     * Like `login`, `reLoginByToken` and `loginWithTenant`, this method returns the whole
     * `Response` with an unparsed body. The caller therefore sees the status code and headers and
     * must decode the body itself, and a non-success status still arrives as a `Response` value
     * instead of being turned into a parsed result.
     */
    @POST("APIS/AuthenAPI/API/Account/loginwithotp")
    fun loginWithOTP(@Body body: OTPEntity): Observable<Response<ResponseBody>>

    /**
     * The OTP-by-another-channel request and the resend request parse their replies into the same
     * `LoginWithOTPAnotherWay` type, so code that handles the first reply can also handle a
     * resend.
     */
    @POST("APIS/AuthenAPI/API/Account/loginwithotpanotherway")
    fun loginWithOTPAnotherWay(@Body body: TokenEntity): Observable<BaseAppResponse<LoginWithOTPAnotherWay>>

    /**
     * `resendOTP` takes a different body type from `loginWithOTP`. Its reply is parsed into the
     * wrapper, whereas the OTP login itself returns a raw `Response`.
     */
    @POST("APIS/AuthenAPI/API/Account/resendotp")
    fun resendOTP(@Body body: ResendOTPEntity): Observable<BaseAppResponse<LoginWithOTPAnotherWay>>

    /**
     * The leading slash anchors this path at the host root, so any path in the base URL is
     * ignored. Every "/task/..." and "/APIS/NotificationAPI/..." template in this interface
     * resolves the same way.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Dashboard/getcounttasktoday")
    fun getCountTaskToday(): Observable<BaseAppResponse<ArrayList<SumTaskTodayEntity>>>

    /**
     * get list widget Dashboard
     */
    @GET("/task/APIS/TaskMobileAPI/API/UserOption/getWidgetDashboard")
    fun getListOverviewWidget(): Observable<BaseAppResponse<ListWidgetDataResponse>>

    @POST("APIS/MiscAPI/api/monitor/personal/{appCode}")
    fun getMonitorPersonal(@Path("appCode") appCode: String): Observable<BaseAppResponse<JsonObject>>

    /*** lấy  dự án dashboard theo từng phòng ban***/
    @POST("/task/APIS/TaskMobileAPI/API/Dashboard/getWidgetDepartments")
    fun getDashboardDepartment(@Body body: WidgetDepartmentParam): Observable<BaseAppResponse<ArrayList<DepartmentProjectEntity>>>

    /*** Lấy tất cả dự án trên dashboard ***/
    @POST("/task/APIS/TaskMobileAPI/API/Dashboard/getWidgetProjects")
    fun getDashboardProject(@Body body: WidgetProjectParam): Observable<BaseAppResponse<ArrayList<DepartmentProjectEntity>>>

    /**
     * Both paging values are non-null `Int`s, so they are always present in the query string. For
     * example, pageSize 20 with offset 40 produces ?pageSize=20&offset=40. Advancing from one page
     * to the next is the caller's job.
     */
    @GET("/task/APIS/TaskMobileAPI/API/Report/getlisttasktoday")
    fun getListTaskToday(
        @Query("pageSize") pageSize: Int,
        @Query("offset") offset: Int
    ): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This call takes no parameters and returns the organisation units as a flat list in the
     * wrapper. How the units nest, if at all, is carried by the entity fields, not by this
     * signature.
     */
    @GET("/task/APIS/TaskMobileAPI/API/OrganizationUnit/getAllOU")
    fun getOrganization(): Observable<BaseAppResponse<ArrayList<OrganizationEntity>>>

    /**
     * get quyền user
     */
    @GET("/task/APIS/TaskMobileAPI/API/User/getAllUserPermission")
    fun getAllPermission(): Observable<BaseAppResponse<PermissionDataEntity>>


    /**
     * `getNotificationCount` uses the same path with GET and no body, so the two methods differ
     * only in the verb and in how the reply is typed. This POST version parses a structured
     * notification list, while the GET version yields a raw `JsonObject`.
     */
    @POST("/APIS/NotificationAPI/API/notification/getbydate")
    fun getListNotification(@Body body: ListNotificationParam?): Observable<BaseAppResponse<ListNotificationDataEntity>>

    /**
     * The id is placed in the path, and Retrofit encodes any reserved characters in it, so a "/"
     * inside the id stays within one segment. This sibling of `updateNotificationViewedByPush`
     * targets a different route with the same signature.
     */
    @POST("/APIS/NotificationAPI/API/notification/updateisviewed/{id}")
    fun updateNotificationViewed(@Path("id") id: String): Observable<BaseAppResponse<Any>>

    /**
     * The reply's data is typed as `Any`, so the caller receives whatever generic structure the
     * converter produces and must inspect or cast it before use.
     */
    @GET("/APIS/PlatformAPI/api/user/currentuserdetail")
    fun checkCurrentUser(): Observable<BaseAppResponse<Any>>

    /**
     * This relative path resolves under the base URL. A null `appCode` removes the query parameter
     * entirely rather than sending an empty one.
     */
    @GET("APIS/MiscAPI/api/survey")
    fun getSurveyID(@Query("appCode") appCode: String?): Observable<BaseAppResponse<JsonObject>>

    /**
     * The reply is parsed straight into `SurveyResponse` instead of the `BaseAppResponse` wrapper
     * used by most calls here. Callers must read its fields directly, not through the wrapper's
     * accessors.
     */
    @GET("/task/APIS/TaskMobileAPI/api/report/isShowNPS")
    fun checkShowNPS(@Query("pass") pass: String): Observable<SurveyResponse>

    /*** lấy  dự án dashboard theo từng phòng ban***/
    @GET("/task/APIS/TaskMobileAPI/API/Dashboard/department-project")
    fun getDepartmentProjectData(): Observable<BaseAppResponse<ArrayList<ArrayList<DepartmentProjectEntity>>>>

    /**
     * `submitNPS` posts the survey answers as a typed body. `cancelNPS`, below, posts an empty
     * body to a sibling route. Neither reply carries typed data.
     */
    @POST("/task/APIS/TaskMobileAPI/api/report/submitSurvey")
    fun submitNPS(@Body param: SubmitSurveyParam): Observable<BaseAppResponse<Any>>

    /**
     * This relative path resolves under the base URL and takes no arguments. The phone number
     * comes back as untyped data that the caller must interpret.
     */
    @GET("APIS/MiscAPI/api/survey/phonenumber")
    fun getPhoneNumber(): Observable<BaseAppResponse<Any>>


    @POST("/task/APIS/TaskMobileAPI/api/report/cancelSurvey")
    fun cancelNPS(): Observable<BaseAppResponse<Any>>

    /**
     * This is the push-notification counterpart of `updateNotificationViewed`: it has the same
     * id-in-path shape and the same untyped result, but a different route.
     */
    @POST("/APIS/NotificationAPI/API/notification/updateisviewedonmobile/{id}")
    fun updateNotificationViewedByPush(@Path("id") id: String): Observable<BaseAppResponse<Any>>

    @DELETE("/task/APIS/TaskMobileAPI/api/Favorite/{projectid}")
    fun deleteFavorite(@Path("projectid") projectid: Int?): Observable<BaseAppResponse<Any>>

    /**
     * The whole `Project` object is serialised as the body, although only the project identity is
     * needed for a favourite. The server decides which fields it reads.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Favorite/save")
    fun saveFavorite(@Body body: Project?): Observable<BaseAppResponse<Any>>

    /**
     * Registering and unregistering a device use the same body type and differ only in the route.
     * A caller can build one `DeviceParamEntity` and reuse it for both calls.
     */
    @POST("/task/APIS/TaskMobileAPI/API/UserDevcie/registerdevice")
    fun registerDevice(@Body body: DeviceParamEntity?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/UserDevcie/unregisterdevice")
    fun unRegisterDevice(@Body body: DeviceParamEntity?): Observable<BaseAppResponse<Any>>

    /**
     * "Task" in this path is a fixed segment, not a placeholder, so this call only ever targets
     * that one notification category. The POST sends an empty body.
     */
    @POST("/APIS/NotificationAPI/api/notification/markallasread/Task")
    fun markAllAsRead(): Observable<BaseAppResponse<Any>>

    /**
     * The body is a hand-built `JsonObject`, so the compiler checks no field names or types. The
     * caller must match the server's expected keys exactly.
     */
    @POST("/APIS/NotificationAPI/API/notification/updateold")
    fun notificationUpdate(@Body body: JsonObject?): Observable<BaseAppResponse<Any>>

    /**
     * get danh sách dự án có quyền thêm cv
     */
    @GET("/task/APIS/TaskMobileAPI/API/project/getProjectForAddTaskV2")
    fun getProjectUser(): Observable<BaseAppResponse<ArrayList<DataDepartmentEntity>>>


    /**
     * get danh sách dự án  có quyền thêm cv
     */
    @GET("/task/APIS/TaskMobileAPI/API/Project/getProjectAndCustomFieldForAddTask")
    fun getProjectAndCustomFieldForAddTask(): Observable<BaseAppResponse<ArrayList<DataDepartmentEntity>>>

    /**
     * Both values fill path segments through their string form. For example, departmentID 7 with
     * isTakePersonal false yields .../getListDepartmentPermissionAdd/7/false.
     */
    @GET("/task/APIS/TaskMobileAPI/api/department/getListDepartmentPermissionAdd/{DepartmentID}/{isTakePersonal}")
    fun getListDepartmentPermissionAdd(
        @Path("DepartmentID") DepartmentID: Int?,
        @Path("isTakePersonal") isTakePersonal: Boolean
    ): Observable<BaseAppResponse<DepartmentResponse>>

    /**
     * get cong viec
     */
    @POST("/task/APIS/TaskMobileAPI/api/project/GetTasksforKanban/{projectId}/null/{kanbanID}")
    fun getTasksForKanban(
        @Body body: BaseParams?,
        @Path("projectId") projectID: Int?,
        @Path("kanbanID") kanbanID: Int?
    ): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The first-load call returns a whole `DataDetailKanBanProject`, and the paging call that
     * follows returns only further task lists. The paging call declares sortOrderType before
     * kanbanID, but it binds them by name into the URL order projectId/kanbanID/sortOrderType. For
     * example, projectID 12, sortOrderType 2 and kanbanID 5 give
     * .../GetDataForListViewPaging/12/5/2.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Project/GetDataForListViewFirstTime/{projectId}/{sortOrderType}")
    fun getDataForListViewFirstTime(
        @Body body: BaseParams?,
        @Path("projectId") projectID: Int,
        @Path("sortOrderType") sortOrderType: Int?
    ): Observable<BaseAppResponse<DataDetailKanBanProject>>

    /**
     * get du lieu phan trang
     */
    @POST("/task/APIS/TaskMobileAPI/api/Project/GetDataForListViewPaging/{projectId}/{kanbanID}/{sortOrderType}")
    fun getDataForListViewPaging(
        @Body body: BaseParams?,
        @Path("projectId") projectID: Int?,
        @Path("sortOrderType") sortOrderType: Int?,
        @Path("kanbanID") kanbanID: Int?
    ): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The server returns the saved task, so the caller should replace its local copy with the
     * result to pick up any fields the server assigns.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/saveTaskAsync")
    fun saveTask(@Body body: TaskDetailEntity?): Observable<BaseAppResponse<TaskDetailEntity>>

    /**
     * Ordering within a kanban column, ordering outside kanban, and the general
     * `updateSortOrderTask` are three separate routes, each with its own body type. The caller
     * picks the one that matches the view being reordered.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/updateOrderInColumn")
    fun updateOrderInColumn(@Body body: OrderInColumnParam?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/Task/updateTaskSortOrderOutKanban")
    fun updateTaskSortOrderOutKanban(@Body body: TaskSortOrderOutKanbanParam?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/Task/updatesortordertask")
    fun updateSortOrderTask(@Body body: SortTaskParam): Observable<BaseAppResponse<Any>>


    /**
     * Repeat settings are saved here and read back through `getRepeat`, which posts `BaseParams`
     * and returns a list of the same `TaskRepeatEntity` type.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Repeat/save")
    fun saveRepeat(@Body body: TaskRepeatEntity?): Observable<BaseAppResponse<Any>>

    /**
     * The Boolean answer in the wrapper is the only edit-permission check in this interface. A
     * null task id fails when the request is built.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Task/HasEditPermission/{TaskID}")
    fun getHasEditPermission(@Path("TaskID") taskId: Int?): Observable<BaseAppResponse<Boolean>>

    /**
     * `SetAssignee`, `SetReminder` and `UpdateTaskDeadline` each post the complete
     * `TaskDetailEntity`. The server picks out the fields each route concerns, so the rest of the
     * task must still be populated consistently.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/SetAssignee")
    fun taskAssignee(@Body body: TaskDetailEntity?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/Task/SetReminder")
    fun taskSetReminder(@Body body: TaskDetailEntity?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/Task/UpdateTaskDeadline")
    fun taskUpdateDealine(@Body body: TaskDetailEntity?): Observable<BaseAppResponse<Any>>

    /**
     * `updateField` and `taskUpdateProcess` share the `UpdateFieldParams` body type but post it to
     * different routes.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/update-field")
    fun updateField(@Body body: UpdateFieldParams?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/Repeat/getAll")
    fun getRepeat(@Body body: BaseParams?): Observable<BaseAppResponse<ArrayList<TaskRepeatEntity>>>

    /**
     * Unlike the paged approval calls further down, this GET fetches every task needing approval
     * in one list with no paging parameters.
     */
    @GET("/task/APIS/TaskMobileAPI/api/MyTask/GetAllTaskNeedToApprove")
    fun getAllTaskNeedToApprove(): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/API/task/updateProcess")
    fun taskUpdateProcess(@Body body: UpdateFieldParams?): Observable<BaseAppResponse<Any>>

    /**
     * `updateStatus` returns untyped data, while the project change that follows returns the
     * updated task. Only the latter lets the caller refresh its copy from the reply.
     */
    @POST("/task/APIS/TaskMobileAPI/API/task/updateStatus")
    fun taskUpdateStatus(@Body body: TaskDetailEntity?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/task/updateProjectInTaskDetail")
    fun taskUpdateProject(@Body body: TaskDetailEntity?): Observable<BaseAppResponse<TaskDetailEntity>>

    /**
     * The log entries are nested twice: the outer `BaseAppResponse` wraps a `BaseListResponse`
     * that holds the items. Callers unwrap both layers.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/gettasklog")
    fun getLogTask(@Body body: TaskLogParams?): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    /**
     * The project id is a non-null `Int` here, so this call cannot fail on a null path value.
     */
    @GET("/task/APIS/TaskMobileAPI/API/kanban/getKanbanByProjectID/{projectID}")
    fun getKanbanByProjectID(@Path("projectID") projectID: Int): Observable<BaseAppResponse<ArrayList<KanbansItem>>>

    /**
     * Saving a project and saving a project template take and return the same `Project` type. Only
     * the route decides which of the two the server stores.
     */
    @POST("/task/APIS/TaskMobileAPI/API/project/save")
    fun saveProject(@Body body: Project?): Observable<BaseAppResponse<Project>>

    @POST("/task/APIS/TaskMobileAPI/api/Project/saveTemplateProject")
    fun saveTemplateProject(@Body body: Project?): Observable<BaseAppResponse<Project>>


    /**
     * The approval log is parsed as `Any`, so callers must convert the generic structure
     * themselves.
     */
    @POST("/task/APIS/TaskMobileAPI/API/TaskApprovalUser/paging")
    fun getTaskApprovalLog(@Body body: TaskApprovalLogParam? = null): Observable<BaseAppResponse<Any>>

    /**
     * This posts a single approval-user record and returns no typed data.
     */
    @POST("/task/APIS/TaskMobileAPI/API/TaskApprovalUser/updateApprovalUser")
    fun updateUserApproval(@Body body: TaskApprovalUser?): Observable<BaseAppResponse<Any>>


    /**
     * `getTaskDetailV2` and `getTaskV2` hit different routes and parse into different types: a
     * detail response object and a plain `TaskDetailEntity`. The trailing "/1" in the second
     * template is a fixed segment.
     */
    @GET("/task/APIS/TaskMobileAPI/API/Task/getByIDAsyncDetailV2/{taskID}")
    fun getTaskDetailV2(@Path("taskID") taskId: Int? = null): Observable<BaseAppResponse<TaskDetailResponseV2>>

    @GET("/task/APIS/TaskMobileAPI/API/Task/getByIDAsyncV2/{taskID}/1")
    fun getTaskV2(@Path("taskID") taskId: Int? = null): Observable<BaseAppResponse<TaskDetailEntity>>

    /**
     * Reminder settings are also written by `taskSetReminder` and `taskReminder`, each through its
     * own route and body type.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Remind/save")
    fun saveSettingRemind(@Body body: TaskRemindParam?): Observable<BaseAppResponse<Any>>

    /**
     * The count query posts a parameter object and returns one count entry per element of the
     * list.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskUndoneQuantity")
    fun getTaskCount(@Body body: TaskCountParamEntity): Observable<BaseAppResponse<ArrayList<TaskCountDataEntity>>>

    @DELETE("/task/APIS/TaskMobileAPI/api/SettingArchiveDelete/deleteKanban/{KanbanID}")
    fun deleteKanBan(@Path("KanbanID") KanbanID: Int?): Observable<BaseAppResponse<Any>>

    /**
     * Adding and editing a column post to the same save route and differ only in the body type.
     * Both parse the reply as `DataAddColumnEntity`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Kanban/save")
    fun addColumnKanBan(@Body body: AddColumnParam): Observable<BaseAppResponse<DataAddColumnEntity>>

    @POST("/task/APIS/TaskMobileAPI/API/Kanban/save")
    fun editColumnKanBan(@Body body: EditColumnParam): Observable<BaseAppResponse<DataAddColumnEntity>>


    /**
     * The saved comment is returned, so the caller can take any server-assigned fields from the
     * reply.
     */
    @POST("/task/APIS/TaskMobileAPI/API/TaskComment/save")
    fun taskSaveComment(@Body body: CommentEntity?): Observable<BaseAppResponse<CommentEntity>>

    @HTTP(method = "DELETE", path = "/task/APIS/TaskMobileAPI/API/Attachment/delete", hasBody = true)
    fun deleteFile(@Body body: ArrayList<SaveFileObject>?): Observable<BaseAppResponse<Any>>

    /**
     * Each list type has a pair of calls: the _FirstLoad route returns tasks grouped into
     * `Project` entries, and the _Paging route returns flat `TaskDetailEntity` lists for later
     * pages. Both take the same `TaskGetParam`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/GetTaskInvolvedMe_FirstLoad")
    fun getTaskInvolvedMe(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    @POST("/task/APIS/TaskMobileAPI/API/MyTask/GetTaskInvolvedMe_Paging")
    fun getTaskInvolvedMePaging(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This is the pair for tasks the user owns, with the same grouped-first-then-flat shape as the
     * calls above.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskOwner_FirstLoad")
    fun getTaskOwner(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskOwner_Paging")
    fun getTaskOwnerPaging(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This is the pair for tasks assigned to the user, again grouped on the first load and flat
     * when paging.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskAssignMe_FirstLoad")
    fun getTaskAssignMe(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskAssignMe_Paging")
    fun getTaskAssignMePaging(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This is the pair for tasks the user has sent for approval, with the same result shapes.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskRequireApprove_FirstLoad")
    fun getTaskRequireApprove(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskRequireApprove_Paging")
    fun getTaskRequireApprovePaging(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This is the pair for tasks waiting for the user's approval. It is separate from the
     * `getTaskNeedToApprove_Total` and `_Paging` routes near the end of this interface.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskNeedApprove_FirstLoad")
    fun getTaskNeedApprove(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskNeedApprove_Paging")
    fun getTaskNeedApprovePaging(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The validation result is parsed straight into `ValidateApprovalResponse`, without the usual
     * wrapper. Both ids are path segments, so a null value for either fails before anything is
     * sent.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Task/HasSendApprovalPermissionOnCustomField/{projectID}/{TaskID}")
    fun checkValidateSendApproval(
        @Path("projectID") projectID: Int?, @Path(
            "TaskID"
        ) taskID: Int?
    ): Observable<ValidateApprovalResponse>

    /**
     * The approvals for a task come back as a list. `saveApprovalMultiple` sends such a list back
     * together with a `type` path value; for example, type 2 gives .../saveApprovalMultiple/2.
     */
    @GET("/task/APIS/TaskMobileAPI/API/TaskApproval/getTaskApprovalByTaskID/{taskID}")
    fun getListApproval(@Path("taskID") taskId: Int?): Observable<BaseAppResponse<ArrayList<TaskApproval>>>

    @POST("/task/APIS/TaskMobileAPI/api/TaskApproval/saveApprovalMultiple/{type}")
    fun saveApprovalMultiple(@Body body: ArrayList<TaskApproval>?, @Path("type") type: Int?): Observable<BaseAppResponse<ArrayList<TaskApproval>>>

    /**
     * The form data for one approval is fetched by id and can be posted back through
     * `saveApproval`, which returns the stored record.
     */
    @GET("/task/APIS/TaskMobileAPI/API/TaskApproval/form-data/{id}")
    fun getDetailApproval(@Path("id") id: Int?): Observable<BaseAppResponse<TaskApproval>>

    @POST("/task/APIS/TaskMobileAPI/API/TaskApproval/save")
    fun saveApproval(@Body body: TaskApproval?): Observable<BaseAppResponse<TaskApproval>>

    /**
     * Revoking is done with a GET that carries two path ids. The switch variant below uses a POST
     * with an empty body and takes the group id as a `String`, which is percent-encoded into its
     * segment.
     */
    @GET("/task/APIS/TaskMobileAPI/API/TaskApproval/revokedApproval/{taskApprovalID}/{taskID}")
    fun revokeApproval(
        @Path(
            "taskApprovalID"
        ) taskApprovalID: Int?, @Path("taskID") taskID: Int?
    ): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/TaskApproval/revokeApprovalSwitch/{groupApprovalID}/{taskID}")
    fun revokeApprovalSwitch(
        @Path(
            "groupApprovalID"
        ) groupApprovalID: String?, @Path("taskID") taskID: Int?
    ): Observable<BaseAppResponse<Any>>

    /**
     * The Boolean view check takes a non-null id, so it cannot fail on a null path value.
     */
    @GET("/task/APIS/TaskMobileAPI/API/task/checkviewdetailtask/{taskID}")
    fun checkViewTaskDetail(@Path("taskID") taskID: Int): Observable<BaseAppResponse<Boolean>>

    /**
     * Saving a tag returns the stored tag. `updateTag` attaches tags to a task and returns a
     * `TagResponse`. `getAllTag` pages through tags using `BaseParams`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Tag/save")
    fun saveTag(@Body body: TaskTagEntity?): Observable<BaseAppResponse<TaskTagEntity>>

    @POST("/task/APIS/TaskMobileAPI/API/Task/updateTag")
    fun updateTag(@Body body: UpdateTagParams?): Observable<BaseAppResponse<TagResponse>>

    @POST("/task/APIS/TaskMobileAPI/API/tag/gettagpaging")
    fun getAllTag(@Body param: BaseParams): Observable<BaseAppResponse<TaskTagResponse>>

    @HTTP(method = "DELETE", path = "/task/APIS/TaskMobileAPI/API/Kanban/DeleteKanban", hasBody = true)
    fun deleteKanban(@Body body: KanbansItem): Observable<BaseAppResponse<Any>>


    /**
     * Removing, adding and saving project members use hand-built `JsonObject` bodies for the first
     * two and a typed `User` for the third. Only the add call returns the affected users.
     */
    @HTTP(method = "DELETE", path = "/task/APIS/TaskMobileAPI/API/ProjectUser/deleteUser", hasBody = true)
    fun deleteMemberProject(@Body param: JsonObject): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/ProjectUser/addListProjectUser")
    fun addMemberProject(@Body param: JsonObject): Observable<BaseAppResponse<List<User>>>


    @POST("/task/APIS/TaskMobileAPI/API/ProjectUser/save")
    fun saveMemberProject(@Body param: User): Observable<BaseAppResponse<Any>>

    /**
     * `areaID` is a `String`, so Retrofit percent-encodes it into the path. `roleType` is inserted
     * in its numeric string form.
     */
    @GET("/task/APIS/TaskMobileAPI/API/Role/getRoleArea/{roleType}/{areaID}")
    fun getRoleArea(
        @Path("roleType") roleType: Int,
        @Path("areaID") areaID: String,
    ): Observable<BaseAppResponse<List<RoleAreaEntity>>>

    @HTTP(method = "DELETE", path = "/task/APIS/TaskMobileAPI/API/TaskComment", hasBody = true)
    fun taskDeleteComment(@Body body: CommentEntity?): Observable<BaseAppResponse<Any>>

    @Streaming
    @GET("/task/APIS/TaskMobileAPI/API/download/file/{tenantCode}/50/{attachmentID}?temp=")
    fun downloadFileAttach(
        @Path(
            "tenantCode"
        ) tenantCode: String, @Path("attachmentID") attachmentID: String
    ): Observable<ResponseBody>

    /**
     * This search returns departments together with their projects in one `DepartmentResponse`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/department/searchproject")
    fun getAllDepartmentAndProjectOfThose(@Body param: SearchProjectParam): Observable<BaseAppResponse<DepartmentResponse>>

    /**
     * `saveUserOption`, `saveReportSetting` and `updateUserOption` all post to this same route,
     * with different body types. The server therefore has to tell the option kinds apart from the
     * JSON content.
     */
    @POST("/task/APIS/TaskMobileAPI/api/UserOption/saveUserOption")
    fun saveUserOption(@Body body: SaveUserOptionParam?): Observable<BaseAppResponse<Boolean>>

    /**
     * `getActiveUsers` and `getContactUsers` share a route and a signature. Mention suggestions
     * come from a separate route that takes `BaseParams`.
     */
    @POST("/task/APIS/TaskMobileAPI/api/User/getActiveUsers")
    fun getActiveUsers(@Body param: SearchUserParams): Observable<BaseAppResponse<BaseListResponse<Member>>>

    @POST("/task/APIS/TaskMobileAPI/API/User/getSuggestUser")
    fun getMentionUsers(@Body param: BaseParams): Observable<BaseAppResponse<BaseListResponse<Member>>>

    /**
     *  lay danh sach hoat dong/binh luan task
     */

    @POST("/task/APIS/TaskMobileAPI/API/Task/getTaskLogByTaskID")
    fun getTaskLogByTaskID(@Body body: BaseParams): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    /**
     * Task comments and the comment opened from a notification use the same nested list type as
     * the task log. One adapter can display all three.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/getTaskComment")
    fun getTaskComment(@Body body: BaseParams): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/TaskComment/getCommentDetailFromNoti")
    fun getCommentDetailFromNoti(@Body body: BaseParams?): Observable<BaseAppResponse<BaseListResponse<TaskActivityLogEntity>>>

    /**
     * The department is looked up by id. A null id fails when the request is built.
     */
    @GET("/task/APIS/TaskMobileAPI/API/Department/getDepartmentByID/{id}")
    fun getDepartmentById(@Path("id") id: Int?): Observable<BaseAppResponse<DataDepartmentEntity>>

    @GET("/task/APIS/TaskMobileAPI/API/department/getdepartmentsuser")
    fun getDepartmentsUser(): Observable<BaseAppResponse<ArrayList<DataDepartmentEntity>>>

    /**
     * The project report and the child-department report take the same parameter type and parse
     * into the same `DepartmentReportData`, but they target different routes.
     */
    @POST("/task/APIS/TaskMobileAPI/API/department/projectReport")
    fun getDepartmentReport(@Body body: DetailDepartmentParam?): Observable<BaseAppResponse<DepartmentReportData>>

    @POST("/task/APIS/TaskMobileAPI/api/department/getReportChildDepartment")
    fun getReportChildDepartment(@Body body: DetailDepartmentParam?): Observable<BaseAppResponse<DepartmentReportData>>

    /**
     * "null" after the project id is literal text in the template, not a substituted value. Only
     * `projectID` is filled in, so the path reads .../getprojectdataKanban/12/null for project 12.
     */
    @POST("/task/APIS/TaskMobileAPI/API/project/getprojectdataKanban/{projectID}/null")
    fun getProjectData(
        @Body body: BaseParams?,
        @Path("projectID") projectID: Int
    ): Observable<BaseAppResponse<DataDetailKanBanProject>>

    /**
     * The timezone offset is a signed `Int` in the path. For example, -420 gives
     * .../schedulePaging/12/-420/null, and the trailing "null" segment is fixed text.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Project/schedulePaging/{projectId}/{timezoneOffset}/null")
    fun getListCalender(
        @Body body: BaseParams,
        @Path("projectId") projectID: Int,
        @Path("timezoneOffset") timezoneOffset: Int
    ): Observable<BaseAppResponse<DataCalendarEntity>>

    @POST("/task/APIS/TaskMobileAPI/api/department/getDepartmentProjectDashboard")
    fun getDepartmentProjectDashboard(@Body param: SearchProjectParam?): Observable<BaseAppResponse<DepartmentResponse>>

    @GET("/task/APIS/TaskMobileAPI/api/Role/getRoleProjectTemplate/{ProjectTemplateID}")
    fun getRoleProjectTemplate(@Path("ProjectTemplateID") projectId: Int?): Observable<BaseAppResponse<ArrayList<RoleAreaEntity>>>

    @GET("/task/APIS/TaskMobileAPI/API/Project/getprojectdetail/{projectId}")
    fun getDetailProject(@Path("projectId") projectID: Int): Observable<BaseAppResponse<Project>>

    @GET("/task/APIS/TaskMobileAPI/API/Task/getListTaskChild/{parentID}")
    fun getListTaskChild(@Path("parentID") parentID: Int): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * Child tasks and checklist items for a task come back in one `CheckListEntity`. Checklist
     * edits and their weighting go through the two POST routes that follow.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Task/getListTaskChildAndChecklist/{TaskID}")
    fun getListCheckList(@Path("TaskID") TaskID: Int?): Observable<BaseAppResponse<CheckListEntity>>

    @POST("/task/APIS/TaskMobileAPI/api/Task/updateTaskChecklist")
    fun updateTaskCheckList(@Body body: CheckListParam): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/task/updateRateChecklist")
    fun updateRateChecklist(@Body param: SaveProportionCheckListParam?): Observable<BaseAppResponse<Any>>

    /**
     * The reply says whether subtasks may differ in this respect from their parent task. The id is
     * passed as a path segment.
     */
    @GET("/task/APIS/TaskMobileAPI/API/Project/IsAllowsSubTasksDiffer/{taskId}")
    fun getAllowSubTaskDiffer(@Path("taskId") taskId: Int?): Observable<BaseAppResponse<Boolean>>

    /**
     * Searching by tag and searching by assignee both return a list of lists of tasks, which the
     * converter parses as nested JSON arrays.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Dashboard/gettaskbytagid")
    fun getTaskByTagID(@Body body: SearchParam): Observable<BaseAppResponse<List<List<TaskDetailEntity>>>>

    @POST("/task/APIS/TaskMobileAPI/API/Dashboard/gettaskbyassignid")
    fun getTaskByAssignID(@Body body: SearchParam): Observable<BaseAppResponse<List<List<TaskDetailEntity>>>>

    /**
     * The users of a project come back in paged form. The project and the page are carried inside
     * `BaseParams`, not in the path.
     */
    @POST("/task/APIS/TaskMobileAPI/API/user/getUsersPagingByProjectID")
    fun getUserByProject(@Body body: BaseParams?): Observable<BaseAppResponse<BaseListResponse<Member>>>

    /**
     * Both date calculations return `CalculateDateResponse` directly, without the wrapper. One
     * derives an end date from a day count, and the other derives a day difference from dates.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Task/CalculateEndDateByDay")
    fun getEndDateByDay(@Body param: CalculateDateParam): Observable<CalculateDateResponse>

    @POST("/task/APIS/TaskMobileAPI/api/Task/CalculateDateDiff")
    fun getDayByDate(@Body param: CalculateDayParam): Observable<CalculateDateResponse>

    /**
     * Full-text search posts `SearchParam`, the same parameter type used by the tag and assignee
     * searches.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Dashboard/getFullSearchData")
    fun getFullSearchData(@Body body: SearchParam): Observable<BaseAppResponse<SearchResponse>>

    /**
     * This path differs from `getTaskDetailV2`'s route only in the case of one segment. The client
     * sends them as different strings, and each parses the reply into its own type.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Task/getByIDAsyncDetailV2/{id}")
    fun getByIDAsyncDetailV2(@Path("id") taskID: Int): Observable<BaseAppResponse<TaskRemindDetailV2Obj>>

    /**
     * The employees come back as a plain list with no paging wrapper, even though the call takes
     * `BaseParams`.
     */
    @POST("/task/APIS/TaskMobileAPI/api/User/Employees")
    fun getEmployee(@Body body: BaseParams?): Observable<BaseAppResponse<ArrayList<Member>>>

    // Tap bao cao
    @POST("/task/APIS/TaskMobileAPI/api/Report/getReportStatusTask")
    fun getReportStatusTask(@Body body: ReportParam?): Observable<BaseAppResponse<ArrayList<ReportEntity>>>

    /**
     * This shares its route with `saveUserOption`, but sends `SaveSettingReportParam` as the body.
     */
    @POST("/task/APIS/TaskMobileAPI/api/UserOption/saveUserOption")
    fun saveReportSetting(@Body body: SaveSettingReportParam?): Observable<BaseAppResponse<Boolean>>

    @POST("/task/APIS/TaskMobileAPI/api/Report/getDataTaskInReportStatusTask")
    fun getDataTaskInReportStatusTask(@Body body: TabReportDetailParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The all, done and undone per-user reports take the same `ReportEmployeeParam` and return the
     * same entity list. They differ only in the route.
     */
    @POST("/task/APIS/TaskMobileAPI/api/report/GetAllTaskByUser")
    fun getAllTaskByUser(@Body body: ReportEmployeeParam?): Observable<BaseAppResponse<ArrayList<ReportEmployeeEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/report/GetTaskDoneByUser")
    fun getTaskDoneByUser(@Body body: ReportEmployeeParam?): Observable<BaseAppResponse<ArrayList<ReportEmployeeEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/report/GetUndoneTaskByUser ")
    fun getUndoneTaskByUser(@Body body: ReportEmployeeParam?): Observable<BaseAppResponse<ArrayList<ReportEmployeeEntity>>>

    /**
     * Like the _FirstLoad and _Paging pair, the per-user task report first returns tasks grouped
     * into `Project` entries, and its paging route returns flat task lists.
     */
    @POST("/task/APIS/TaskMobileAPI/api/report/GetTaskReportByUserID")
    fun getTaskReportByUserID(@Body body: ReportEmployeeParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    @POST("/task/APIS/TaskMobileAPI/api/report/GetTaskReportByUserIDPaging")
    fun getTaskReportByUserIDPaging(@Body body: ReportEmployeeParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The department detail report posts a `ListTypeReport` value as the body and returns nested
     * lists of tasks.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Department/reportDetailDepartment")
    fun reportDetailDepartment(@Body body: ListTypeReport?): Observable<BaseAppResponse<ArrayList<ArrayList<TaskDetailEntity>>>>

    /**
     * The average progress is parsed as a `Float`. `getProjectTaskCount` then posts an empty body
     * with the id in the path and returns nested count lists.
     */
    @GET("/task/APIS/TaskMobileAPI/API/ProjectReport/getAvgProcessProject/{projectId}")
    fun getAvgProcessProject(@Path("projectId") projectID: Int): Observable<BaseAppResponse<Float>>

    @POST("/task/APIS/TaskMobileAPI/API/ProjectReport/getProjectTaskCount/{projectID}")
    fun getProjectTaskCount(@Path("projectID") id: Int?): Observable<BaseAppResponse<ArrayList<ArrayList<ReportProjectTaskCount>>>>

    //log

    @POST("/task/APIS/TaskMobileAPI/API/ProjectLog/getAllProjectLog/{projectID}/{filterType}")
    fun getAllProjectLog(
        @Body body: BaseParams?,
        @Path("projectID") projectID: String, @Path("filterType") type: Int
    ): Observable<BaseAppResponse<LogDataEntity>>

    /**
     * The Eisenhower report for a project is a list of items. A null project id fails when the
     * request is built.
     */
    @GET("/task/APIS/TaskMobileAPI/api/projectreport/GetEisenhowerReportByProjectID/{projectID}")
    fun getEisenhowerReportByProjectID(@Path("projectID") projectID: Int?): Observable<BaseAppResponse<List<EisenhowerItem>>>

    /**
     * The user record is parsed into the same `User` type that `saveMemberProject` sends.
     */
    @GET("/task/APIS/TaskMobileAPI/API/User/user-info")
    fun getUserInfo(): Observable<BaseAppResponse<User>>

    // Update MultiTask
    @POST("/task/APIS/TaskMobileAPI/api/UpdateMultipleTask/insertTagsMultipleTask")
    fun insertTagsMultipleTask(@Body param: UpdateMultiTaskParam<UpdateFieldParams>): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The bulk-update routes return the affected tasks, so the caller can refresh every changed
     * row from the reply. Assignee and involvement changes take lists of per-task parameters.
     */
    @POST("/task/APIS/TaskMobileAPI/API/UpdateMultipleTask/setAssigneeMultipleTask")
    fun setAssigneeMultipleTask(@Body body: MutableList<AssigneeUpdateParam>?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * Bulk due-date and tag changes wrap their field payloads in the generic
     * `UpdateMultiTaskParam`. The type argument fixes the payload shape for each route.
     */
    @POST("/task/APIS/TaskMobileAPI/api/UpdateMultipleTask/updateMultipleEnddate")
    fun updateMultipleDueDate(@Body param: UpdateMultiTaskParam<UpdateMultipleDueDateParam>): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/API/UpdateMultipleTask/deleteAssigneeMultipleTask")
    fun deleteAssigneeMultipleTask(@Body body: AssignerDeleteParam): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * Adding and removing people involved share the body type `MutableList<InvolvesUpdateParam>`
     * and differ only in the route.
     */
    @POST("/task/APIS/TaskMobileAPI/API/UpdateMultipleTask/insertTaskPeopleInvolves")
    fun insertAssigneeMultipleTask(@Body body: MutableList<InvolvesUpdateParam>): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/API/UpdateMultipleTask/deleteTaskPeopleInvolves")
    fun deleteInvolvesMultipleTask(@Body body: MutableList<InvolvesUpdateParam>): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    // Widget
    @POST("/task/APIS/TaskMobileAPI/API/UserOption/setVisibleWidget")
    fun setVisibleWidget(@Body param: MobileWidgetItem): Observable<BaseAppResponse<Any>>

    /**
     * Widget ordering posts a whole `MobileWidget`. Single-widget visibility goes through
     * `setVisibleWidget` with one `MobileWidgetItem`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/UserOption/saveWidgetOption")
    fun sortWidget(@Body mobileWidget: MobileWidget): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/User/getActiveUsers")
    fun getContactUsers(@Body param: SearchUserParams): Observable<BaseAppResponse<BaseListResponse<Member>>>

    /**
     * The comment history comes back in a paged `DataCommentHistory`. The comment and the page are
     * identified through `BaseParams`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/TaskCommentHistory/getTaskCommentHistoryPaging")
    fun getTaskCommentHistoryPaging(@Body param: BaseParams): Observable<BaseAppResponse<DataCommentHistory>>

    //Update thong tin cau hoi phu
    @POST("/task/APIS/TaskMobileAPI/api/CustomFieldTaskDetail/SaveListCustomFieldToTable/{customFieldID}")
    fun saveListCustomFieldToTable(
        @Body param: ArrayList<CustomField>?,
        @Path("customFieldID") customFieldID: Int?,
    ): Observable<BaseAppResponse<Int>>

    /**
     * Table-type custom field rows are saved by `saveListCustomFieldToTable` and read back here in
     * paged form. The save reply is typed as a single `Int`.
     */
    @POST("/task/APIS/TaskMobileAPI/api/CustomFieldTaskDetail/paging")
    fun getPagingTable(@Body param: BaseParams?
    ): Observable<BaseAppResponse<BaseListResponse<CustomField>>>


    @GET("/task/APIS/TaskMobileAPI/API/Project/getlisticon")
    fun getIcon(): Observable<BaseAppResponse<List<DataIconEntity>>>

    /**
     * The custom fields of a task are looked up by task id, and the next call looks them up by
     * project id despite its name. Both use path ids.
     */
    @GET("/task/APIS/TaskMobileAPI/API/Task/getCustomFieldTaskByTaskID/{taskID}")
    fun getCustomFieldTaskByTaskID(
        @Path("taskID") taskId: Int? = null
    ): Observable<BaseAppResponse<TaskCustomFieldDetailObj>>

    @GET("/task/APIS/TaskMobileAPI/api/Project/getCustomFieldByProjectID/{projectID}")
    fun getCustomFieldByTaskID(
        @Path("projectID") projectID: Int?
    ): Observable<BaseAppResponse<ArrayList<CustomField>>>

    @POST("/task/APIS/TaskMobileAPI/api/CustomFieldTaskDetail/getCustomFieldDetail")
    fun getCustomFieldDetail(@Body body: CustomField): Observable<BaseAppResponse<ArrayList<CustomField>>>

    /**
     * Print templates are listed per project. `downLoadTemplateAfterMergeData` then streams a
     * merged file, which the caller must read and close.
     */
    @GET("/task/APIS/TaskMobileAPI/API/printTemplate/getAllByProject/{ProjectID}")
    fun getAllByProject(@Path("ProjectID") project: Int?): Observable<BaseAppResponse<ArrayList<TemplateProjectEntity>>>

    // Get file template after merge
    @Streaming
    @POST("/task/APIS/TaskMobileAPI/API/printTemplate/downdLoadTemplateAfterMergeData")
    fun downLoadTemplateAfterMergeData(@Body body: SignFileTemplateParam?): Observable<ResponseBody>

    // Save list file
    @POST("/task/APIS/TaskMobileAPI/API/attachment/SaveListFile")
    fun saveListFile(@Body body: SaveListFileParam): Observable<BaseAppResponse<Boolean>>

    /**
     * The license-account check returns untyped data, and the caller must interpret it.
     */
    @GET("/task/APIS/TaskMobileAPI/API/License/checklicenseaccount")
    fun checkLicenseAccount(): Observable<BaseAppResponse<Any>>

    // Luong ky
    @POST("/task/APIS/TaskMobileAPI/API/printTemplate/signFileTemplate")
    fun getSignFileTemplate(@Body body: SignFileTemplateParam?): Observable<BaseAppResponse<ArrayList<DataUploadFileEntity>>>

    /**
     * The signing template list is wrapped in `BaseListResponseApp` inside the outer wrapper.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Wesign/getTemplateDocuments")
    fun getTemplateDocuments(@Body body: TemplateDocumentParams): Observable<BaseAppResponse<BaseListResponseApp<TemplateDocumentRes>>>

    /**
     * `createDraftTask` and `duplicateTask` post the same body to the same route. Both return an
     * `Int`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/task/duplicateTask")
    fun createDraftTask(@Body body: DuplicateTaskEntity?): Observable<BaseAppResponse<Int>>

    /**
     * The request body lists every file to fetch, and the reply holds one token entry per element,
     * all obtained in a single round trip.
     */
    @POST("/task/APIS/TaskMobileAPI/api/DownloadTMS/genTokenDownloadPublicMultiple")
    fun getToken(@Body body: ArrayList<TokenDownloadPublicMultipleParam>): Observable<BaseAppResponse<ArrayList<TokenDownloadPublicMultipleResponse>>>

    /**
     * Task attachments and common project documents use separate paged routes with the same
     * `BaseParams` body. `getAttachmentByProjectIDTotal` near the end returns their total.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Attachment/getAttachmentByProjectID_Paging")
    fun getAttachmentByProjectID(@Body param: BaseParams): Observable<BaseAppResponse<ArrayList<DocumentEntity>>>

    @POST("/task/APIS/TaskMobileAPI/API/Attachment/getAttachmentCommonByProjectID_Paging")
    fun getCommonAttachmentByProjectID(@Body param: BaseParams): Observable<BaseAppResponse<ArrayList<DocumentEntity>>>

    /**
     * This shares the SaveListFile route with `saveListFile`, but sends a different body type and
     * parses the saved file objects instead of a `Boolean`.
     */
    @POST("/task/APIS/TaskMobileAPI/API/attachment/SaveListFile")
    fun saveListFileCommon(@Body body: SaveListFileParamCommonDoc): Observable<BaseAppResponse<ArrayList<SaveFileObject>>>

    @POST("/task/APIS/TaskMobileAPI/API/Task/assignProjectUsers")
    fun assignProjectUsers(@Body param: ParamAssignUserProject?): Observable<BaseAppResponse<Int>>

    @POST("/task/APIS/TaskMobileAPI/API/task/duplicateTask")
    fun duplicateTask(@Body body: DuplicateTaskEntity?): Observable<BaseAppResponse<Int>>

    @DELETE("/task/APIS/TaskMobileAPI/api/Department/delete/{DepartmentID}")
    fun deleteDepartment(@Path("DepartmentID") departmentId: Int): Observable<BaseAppResponse<Any>>

    @HTTP(method = "DELETE", path = "/task/APIS/TaskMobileAPI/API/Project/deleteDataById/{projectId}", hasBody = true)
    fun deleteProject(@Path("projectId") projectID: Int): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/Department/changeDepartmentParent")
    fun changeDepartmentParent(@Body body: DataDepartmentEntity?): Observable<BaseAppResponse<Any>>

    /**
     * These two overloads post to one route and differ in the body type. Kotlin picks the overload
     * from the static type of the argument.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Department/save")
    fun saveDepartment(@Body body: DataDepartmentEntity?): Observable<BaseAppResponse<DataDepartmentEntity>>

    @POST("/task/APIS/TaskMobileAPI/API/Department/save")
    fun saveDepartment(@Body body: AddDepartmentParam?): Observable<BaseAppResponse<DataDepartmentEntity>>

    @POST("/task/APIS/TaskMobileAPI/API/DepartmentUser/save ")
    fun updateDepartmentUserapi(@Body body: ListDepartmentUserEntity): Observable<BaseAppResponse<Any>>

    /**
     * Users not yet in a department, and in the next method users not yet in a project, are
     * fetched with the id and a Boolean in the path. For example, department 3 with the flag set
     * to true gives .../getUsersPagingNotInDepartment/3/true.
     */
    @POST("/task/APIS/TaskMobileAPI/API/DepartmentUser/getUsersPagingNotInDepartment/{departmentID}/{isAddUserNotInSystem}")
    fun getDepartmentActiveUser(
        @Body body: SearchUserParams,
        @Path("departmentID") departmentID: Int,
        @Path("isAddUserNotInSystem") isAddUserNotInSystem: Boolean
    ): Observable<BaseAppResponse<BaseListResponse<Member>>>

    @POST("/task/APIS/TaskMobileAPI/API/ProjectUser/GetUsersPagingNotInProject/{projectID}/{isAddUserNotInSystem}")
    fun getProjectActiveUser(
        @Body body: SearchUserParams,
        @Path("projectID") projectID: Int,
        @Path("isAddUserNotInSystem") isAddUserNotInSystem: Boolean
    ): Observable<BaseAppResponse<BaseListResponse<Member>>>

    /**
     * `checkLicenseCapacity` and `checkLicenseSubScription` call the same route. The first parses
     * the data as `Any` and the second as `LicenseEntity`.
     */
    @GET("/task/APIS/TaskMobileAPI/API/License/checklicensesubscription")
    fun checkLicenseCapacity(): Observable<BaseAppResponse<Any>>

    @GET("/task/APIS/TaskMobileAPI/API/License/checklicensesubscription")
    fun checkLicenseSubScription(): Observable<BaseAppResponse<LicenseEntity>>

    /**
     * The data type argument is nullable, which allows the reply's data to be absent. Callers must
     * handle a null role.
     */
    @POST("/task/APIS/TaskMobileAPI/API/User/getRoleByUserID")
    fun getRoleByUserID(@Body body: RoleTypeUserEntity): Observable<BaseAppResponse<DataRoleTypeEntity?>>

    /**
     * Removing department users sends a `BodyListDepartmentUser` as a DELETE body. Adding them
     * posts the same type and returns the added members.
     */
    @HTTP(method = "DELETE", path = "/task/APIS/TaskMobileAPI/API/DepartmentUser/deleteUser", hasBody = true)
    fun deleteUserDepartment(@Body body: BodyListDepartmentUser): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/API/DepartmentUser/addListDepartmentUser")
    fun addListDepartmentUserapi(@Body body: BodyListDepartmentUser): Observable<BaseAppResponse<ArrayList<Member>>>

    /**
     * All four values are path segments on a POST with an empty body. For example, task 101,
     * kanban 7, position 0 and sort option 1 give .../UpdateKanbanForTask/101/7/0/1.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/UpdateKanbanForTask/{taskID}/{kanbanID}/{taskPosition}/{optionSort}")
    fun updateKanbanForTask(
        @Path("taskID") taskId: Int?,
        @Path("kanbanID") kanbanID: Int?,
        @Path("taskPosition") taskPosition: Int?,
        @Path("optionSort") optionSort: Int?
    ): Observable<BaseAppResponse<TaskDetailEntity>>

    /**
     * The total count and the paged list of tasks waiting for approval are fetched separately. The
     * count gives the size, and the paged route fetches the tasks.
     */
    @GET("/task/APIS/TaskMobileAPI//api/MyTask/getTaskNeedToApprove_Total")
    fun getTaskNeedToApproveTotal(): Observable<BaseAppResponse<Int>>

    @POST("/task/APIS/TaskMobileAPI//api/MyTask/getTaskNeedToApprove_Paging")
    fun getTaskNeedToApprovePaging(@Body param: GetTaskNeedToApproveParam): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The project task report and the per-user-by-date reports each take their own parameter type.
     * The by-date and sum reports return nested lists.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Project/reporttaskbyproject")
    fun getReportTaskByProject(@Body body: ReportTaskByProjectParam): Observable<BaseAppResponse<DataReportTaskByProjectEntity>>

    @POST("/task/APIS/TaskMobileAPI/API/ProjectReport/reporttaskuserbydate")
    fun getReportTaskUserByDate(@Body body: ParamReportTaskUserByDate): Observable<BaseAppResponse<List<List<DataReportTaskUserByDate>>>>

    @POST("/task/APIS/TaskMobileAPI/api/projectreport/EmployeeReportByTaskStatus")
    fun getEmployeeReportByTaskStatus(@Body body: EmployeeReportParam?): Observable<BaseAppResponse<List<DataReportSumByTaskByUser>>>

    @POST("/task/APIS/TaskMobileAPI/API/ProjectReport/reportsumtaskbyuser")
    fun getReportSumTaskByUser(@Body body: ParamReportTaskUserByDate): Observable<BaseAppResponse<List<List<DataReportSumByTaskByUser>>>>

    /**
     * The delayed-work report returns nested lists of per-user sums. The task list behind it comes
     * from `getTaskReportProjectDelayTask`.
     */
    @POST("/task/APIS/TaskMobileAPI/api/ProjectReport/GetReportProjectDelayTask")
    fun getReportAmountWorkDelayed(@Body param: EmployeeReportParam?): Observable<BaseAppResponse<ArrayList<ArrayList<DataReportSumByTaskByUser>>>>

    /**
     * Reports on task status by project return flat task lists that a caller can show directly.
     */
    @POST("/task/APIS/TaskMobileAPI/api/ProjectReport/reportstatustaskbyprojectid")
    fun getReportstatustaskbyprojectid(@Body body: TaskStateInReport?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/projectreport/GetTaskReportNotDoneEmployee")
    fun getTaskReportNotDoneEmployee(@Body body: TaskReportNotDoneEmploye?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The report status grouped by department and grouped by tenant share `ReportParam`. Their
     * detail lists come from the two `getDataTaskInReportStatusTaskGroupBy...` routes.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Report/getReportStatusTaskGroupByDepartment")
    fun getReportStatusTaskGroupByDepartment(@Body param: ReportParam?): Observable<BaseAppResponse<ArrayList<ListProjectEntity>>>

    /**
     * This returns the projects in a department whose reports the user may view.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Department/GetAllProjectHaveViewReportPermission/{departmentID}")
    fun getAllProjectHaveViewReportPermission(@Path("departmentID") departmentID: Int): Observable<BaseAppResponse<DepartmentSettingResponse>>

    @POST("/task/APIS/TaskMobileAPI/api/Report/getReportStatusTaskGroupByTenant")
    fun getReportStatusTaskGroupByTenant(@Body param: ReportParam?): Observable<BaseAppResponse<ArrayList<ListProjectEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/Report/getDataTaskInReportstatusTaskGroupByDepartment")
    fun getDataTaskInReportStatusTaskGroupByDepartment(@Body body: TabReportDetailParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/Report/getDataTaskInReportstatusTaskGroupByTenant")
    fun getDataTaskInReportStatusTaskGroupByTenant(@Body body: TabReportDetailParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/ProjectReport/GetTaskReportProjectDelayTask")
    fun getTaskReportProjectDelayTask(@Body body: TaskReportNotDoneEmploye?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * Despite its name, this method posts to the ProjectReport user route, which is a different
     * route from the report-controller `getTaskReportByUserID` above.
     */
    @POST("/task/APIS/TaskMobileAPI/api/ProjectReport/GetTaskReportByUserID")
    fun getTaskReportNotDoneEmploye(@Body body: TaskReportNotDoneEmploye?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/ProjectReport/GetTaskReportDoneEmployeeByProjectID")
    fun getTaskReportDoneEmployeeByProjectID(@Body body: TaskReportNotDoneEmploye?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * The to-do and pending sets come back together in one `TaskToDoAndPendingEntity`.
     */
    @GET("/task/APIS/TaskMobileAPI/api/MyTask/GetMyTask")
    fun getListTaskTodoAndPending(): Observable<BaseAppResponse<TaskToDoAndPendingEntity>>

    /**
     * Today's tasks follow the same FirstLoad and Paging pattern as the other my-task lists.
     */
    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskToday_Paging")
    fun getTaskTodayPaging(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/API/MyTask/getTaskToday_FirstLoad")
    fun getTaskToday(@Body body: TaskGetParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    /**
     * The my-task report first returns tasks grouped into `Project` entries, and its paging route
     * returns flat task lists.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Dashboard/getTaskReportMyTask")
    fun getTaskReportMyTask(@Body body: SumTaskTodayParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    /**
     * Child tasks at all levels are returned in one flat list of `ChildTaskCloneEntity`.
     */
    @GET("/task/APIS/TaskMobileAPI/api/task/getTaskChildAllLv/{TaskID}")
    fun getChildTaskAllLevel(@Path("TaskID") TaskID: Int?): Observable<BaseAppResponse<ArrayList<ChildTaskCloneEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/Dashboard/getTaskPagingReportMyTask")
    fun getTaskPagingReportMyTask(@Body body: SumTaskTodayParam?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * Archiving a project returns a `Boolean`. Archiving tasks and deleting archived items use
     * their own routes with untyped results.
     */
    @POST("/task/APIS/TaskMobileAPI/API/ProjectArchive/projectArchive")
    fun projectArchive(@Body body: ProjectArchiveParam): Observable<BaseAppResponse<Boolean>>

    @POST("/task/APIS/TaskMobileAPI/API/ProjectArchive/taskArchive")
    fun taskArchive(@Body body: TaskArchiveParam?): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/SettingArchiveDelete/deleteProjectTask")
    fun deleteProjectTask(@Body body: DeleteParam?): Observable<BaseAppResponse<Any>>

    @DELETE("/task/APIS/TaskMobileAPI/API/Task/deleteTask/{taskID}")
    fun taskDelete(@Path("taskID") taskId: Int?): Observable<BaseAppResponse<Any>>

    /**
     * Six values are substituted by name. For example, arguments 1, 20, "A", 9, true and false
     * give .../getTaskPagingReportDepartmentPaging/1/20/A/9/true/false, and a `typeTask`
     * containing spaces would be percent-encoded.
     */
    @GET("/task/APIS/TaskMobileAPI/api/Dashboard/getTaskPagingReportDepartmentPaging/{index}/{pageSize}/{typeTask}/{Id}/{isWeek}/{isDepartment}")
    fun getTaskPagingReportDepartmentPaging(
        @Path("index") index: Int?, @Path("pageSize") pageSize: Int?, @Path("typeTask") typeTask: String?,
        @Path("Id") Id: Int?, @Path("isWeek") isWeek: Boolean?, @Path("isDepartment") isDepartment: Boolean?
    ): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This sends a GET with no body to the same path that `getListNotification` POSTs to, and
     * returns the raw `JsonObject`.
     */
    @GET("/APIS/NotificationAPI/API/notification/getbydate")
    fun getNotificationCount(): Observable<BaseAppResponse<JsonObject>>

    /**
     * A reaction returns the updated activity-log entries, so the caller can refresh the comment
     * thread from the reply.
     */
    @POST("/task/APIS/TaskMobileAPI/API/TaskComment/ReactionComment")
    fun saveReactionComment(@Body body: PostLikeEntity): Observable<BaseAppResponse<ArrayList<TaskActivityLogEntity>>>

    /**
     * This is the V2 reminder route and takes the narrower `RemindTask` body instead of the full
     * task entity.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/setTaskReminderV2")
    fun taskReminder(@Body body: RemindTask?): Observable<BaseAppResponse<Any>>

    /**
     * The body is a hand-built `JsonObject` sent to the same user-option route as the typed save
     * calls.
     */
    @POST("/task/APIS/TaskMobileAPI/API/UserOption/saveUserOption")
    fun updateUserOption(@Body param: JsonObject): Observable<BaseAppResponse<Any>>

    /**
     * The delay history is returned as nested lists. New entries are posted through the save route
     * that follows.
     */
    @GET("/task/APIS/TaskMobileAPI/api/TaskDelayHistory/getDelayByTaskID/{taskid}")
    fun getTaskDelayHistory(@Path("taskid") taskID: Int?): Observable<BaseAppResponse<ArrayList<ArrayList<TaskDelayHistoryEntity>>>>

    @POST("/task/APIS/TaskMobileAPI/api/taskdelayhistory/save")
    fun saveTaskDelayHistory(@Body body: TaskDelayHistoryParam?): Observable<BaseAppResponse<Any>>

    /**
     * The user's project templates come back as `Project` entries.
     */
    @POST("/task/APIS/TaskMobileAPI/api/ProjectTemplateCategory/getPagingMyProjectTemplate")
    fun getMyProjectTemplate(@Body body: ProjectTempParam?): Observable<BaseAppResponse<ArrayList<Project>>>

    /**
     * Leaving a department or a project posts a hand-built `JsonObject`. The validate routes that
     * follow can be called first to check whether leaving is allowed.
     */
    @POST("/task/APIS/TaskMobileAPI/api/departmentuser/leaveDepartment")
    fun leaveDepartment(@Body param: JsonObject): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/projectuser/leaveProject")
    fun leaveProject(@Body param: JsonObject): Observable<BaseAppResponse<Any>>

    @GET("/task/APIS/TaskMobileAPI/api/department/ValidateDepartmentBeforeLeave/{DepartmentID}")
    fun validateBeforeLeaveDepartment(@Path("DepartmentID") departmentId: Int): Observable<BaseAppResponse<ArrayList<LeaveDepartChild>>>

    @GET("/task/APIS/TaskMobileAPI/api/project/ValidateProjectBeforeLeave/{ProjectID}")
    fun validateBeforeLeaveProject(@Path("ProjectID") projectId: Int): Observable<BaseAppResponse<Boolean>>

    /**
     * These routes filter tasks by project with permission applied: all tasks, child tasks, search
     * results and tasks marked important. Each posts `BaseParams` and returns a flat task list.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Task/GetTaskByProjectIDPermission")
    fun getGetTaskByProjectIDPermission(@Body body: BaseParams?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/Task/GetTaskChildByProjectIDPermission")
    fun getTaskChildByProjectIDPermission(@Body body: BaseParams?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/Task/GetTaskSearchByProjectIDPermission")
    fun getTaskSearchByProjectIDPermission(@Body body: BaseParams?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    @POST("/task/APIS/TaskMobileAPI/api/projectreport/GetTasksByMarkImportanceInProject")
    fun getTasksByMarkImportanceInProject(@Body body: BaseParams?): Observable<BaseAppResponse<ArrayList<TaskDetailEntity>>>

    /**
     * This POST has no body, so an empty body is sent, and the project id goes in the path.
     */
    @POST("/task/APIS/TaskMobileAPI/API/tag/getactivetaginproject/{projectId}")
    fun getActiveTagInProject(@Path("projectId") projectID: Int): Observable<BaseAppResponse<ArrayList<TaskTagEntity>>>

    /**
     * The automation lock settings for a project are read by id.
     */
    @GET("/task/APIS/TaskMobileAPI/api/project/GetAutomationLockSetting/{ProjectID}")
    fun getAutomationLockSetting(@Path("ProjectID") projectID: Int?): Observable<BaseAppResponse<AutomationLockEntity>>

    // để lưu lịch vào Google
    @POST("/task/APIS/TaskMobileAPI/api/TaskCalendar/save")
    fun saveTaskCalendar(@Body body: GoogleCalendarParam): Observable<BaseAppResponse<Any>>

    /**
     * Task weight is saved with its own typed body.
     */
    @POST("/task/APIS/TaskMobileAPI/API/Task/saveTaskWeight")
    fun saveTaskWeight(@Body body: SaveTaskWeightParam): Observable<BaseAppResponse<Any>>

    /**
     * `setTaskPeopleInvolved` updates only the people involved. The next route updates the people
     * involved and the assignees together.
     */
    @POST("/task/APIS/TaskMobileAPI/API/TaskPeopleInvolved/setTaskPeopleInvolved")
    fun setTaskPeopleInvolved(@Body body: PeopleInvolvedBody): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/Task/SetTaskPeopleInvolvedAndAssignee")
    fun setTaskPeopleInvolvedAndAssignee(@Body body: TaskPeopleInvolvedAndAssigneeParam?): Observable<BaseAppResponse<Any>>

    //Danh sách thành viên của project
    @GET("/task/APIS/TaskMobileAPI/API/Project/getAllUserByProjectID/{ProjectID}")
    fun getAllUserByProject(@Path("ProjectID") projectID: Int): Observable<BaseAppResponse<ArrayList<Member>>>

    /**
     * This takes the project id in the path and returns the authorised people as `Assigner`
     * entries.
     */
    @GET("/task/APIS/TaskMobileAPI/API/AuthorizedPerson/getAuthorizedPersonByProjectIDAndCurrentUser/{projectID}")
    fun getAssigner(@Path("projectID") projectID: Int): Observable<BaseAppResponse<ArrayList<Assigner>>>

    /**
     * Deleting the assignee uses a GET with the task id in the path.
     */
    @GET("/task/APIS/TaskMobileAPI/api/task/deleteAssignee/{taskID}")
    fun deleteAssignee(@Path("taskID") taskID: Int?): Observable<BaseAppResponse<Any>>

    /**
     * The caller supplies the complete Cookie header value for this one request. The relative path
     * resolves under the base URL.
     */
    @GET("APIS/AuthenAPI/api/Account/tenantsv2")
    fun getTenant(@Header("Cookie") cookie: String): Observable<BaseAppResponse<TenantDataResponse>>

    @Multipart
    @POST("/task/APIS/TaskMobileAPI/API/appupload/{uploadType}")
    fun uploadFile(@Path("uploadType") uploadType: Int, @Part file: MultipartBody.Part? = null): Observable<JsonObject>

    /**
     * "true" at the end of this path is a fixed segment. The saved files come back as upload
     * entities.
     */
    @POST("/task/APIS/TaskMobileAPI/api/attachment/save-list-attachemnt-wesign/true")
    fun saveListAttachmentWeSign(@Body body: SaveListFileSign): Observable<BaseAppResponse<ArrayList<DataUploadFileEntity>>>

    /**
     * Cloning attachments returns the new upload entities.
     */
    @POST("/task/APIS/TaskMobileAPI/api/attachment/cloneAttachment")
    fun cloneAttachment(@Body body: DocumentCloneParam): Observable<BaseAppResponse<ArrayList<DataUploadFileEntity>>>

    /**
     * Forwarding an approval to someone else posts a typed body. Withdrawing that forwarding posts
     * `UnForwardApprovalParam`.
     */
    @POST("/task/APIS/TaskMobileAPI/api/TaskApproval/AuthorizedApproval")
    fun forwardApproval(@Body body: ForwardApproval): Observable<BaseAppResponse<Any>>

    @POST("/task/APIS/TaskMobileAPI/api/TaskApproval/UnAuthorizedApproval")
    fun unAuthorizedApproval(@Body body: UnForwardApprovalParam?): Observable<BaseAppResponse<Any>>

    /**
     * The document list goes in the body and the task and source ids go in the path. A null value
     * for either id fails when the request is built.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Wesign/sign-multi/{TaskID}/{SourceID}")
    fun sendDocumentSign(@Body body: ArrayList<SignDocumentParams>, @Path("TaskID") taskID: Int?, @Path("SourceID") sourceID: String?): Observable<BaseAppResponse<Any>>

    /**
     * The document id is a `String` path segment, and the POST sends an empty body.
     */
    @POST("/task/APIS/TaskMobileAPI/api/Wesign/denine-sign/{DocumentID}")
    fun cancelSignRequest(@Path("DocumentID") DocumentID: String?): Observable<BaseAppResponse<Any>>

    /**
     * The signing history for a task comes back as a list of signing requests.
     */
    @GET("/task/APIS/TaskMobileAPI/api/WeSign/getHistorySignedWesign/{TaskID}")
    fun getHistorySignedWeSign(@Path("TaskID") TaskID: Int?): Observable<BaseAppResponse<ArrayList<SignRequestDocumentEntity>>>

    @POST("/task/APIS/TaskMobileAPI/API/Attachment/getAttachmentByProjectID_Total")
    fun getAttachmentByProjectIDTotal(@Body param: BaseParams): Observable<BaseAppResponse<AttachmentByProjectIDTotalObj>>

    @HTTP(method = "DELETE", path = "/APIS/TaskAPI/api/attachment/delete/", hasBody = true)
    fun deleteFileComment(@Body body: ArrayList<FileComment>?): Observable<BaseAppResponse<Any>>

    @GET("/task/APIS/TaskMobileAPI/API/Download/file/{tenantCode}/{storageType}/{fileName}")
    fun downloadFile(
        @Path("tenantCode") tenantCode: String,
        @Path("storageType") storageType: Int,
        @Path("fileName") fileName: String,
    ): Observable<Response<ResponseBody>>
}
