/*
 * Writes task events into the Android calendar provider and attaches alert reminders to them.
 * addEvent turns a GoogleCalendarEntity into start and end times, inserts the event, stores the
 * new row ID in eventId, then maps the entity's optionNotify code to a minute offset and passes it
 * to setReminder. updateEvent deletes the reminders held for the entity's ID, adds at most one
 * again from the same code, then runs the caller's callback. Each method catches and prints its
 * own exceptions, so callers get no error signal.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.addtaskcalendar

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import java.util.Calendar
import vn.com.cyretro.tms.entity.tasks.GoogleCalendarEntity
import vn.com.cyretro.tms.utils.DateTimeUtil

object AddCalendarUtils {
    /**
     * Holds the id of the most recently inserted event. updateEvent attaches reminders to the
     * entity's own ID instead.
     */
    var  eventId:Long? = null
    /**
     * Inserts one event, then adds at most one reminder chosen by optionNotify. A failure at any
     * step, such as a non-numeric last path segment, is printed and the remaining steps are
     * skipped.
     */
    fun addEvent(context: Context,entity:GoogleCalendarEntity?){
        try {
             val cr = context.contentResolver
            val contentValues = ContentValues();

            // event insert START
            val beginTime = DateTimeUtil.convertStringToCalendar(entity?.fromDate)
            var endTime = DateTimeUtil.convertStringToCalendar(entity?.toDate)

            // Only an explicit false takes the timed path. A null entity or null allDay falls to
            // the else branch, yet is written as not all-day, since the checks below test for
            // true.
            if(entity?.allDay==false){


                if(entity?.fromHour !=null)
            {
                // A missing hour or minute inside fromHour sets that field to 0, while a null
                // fromHour keeps the time parsed from fromDate.
                beginTime?.set(Calendar.HOUR,entity?.fromHour?.hour ?:0)
                beginTime?.set(Calendar.MINUTE,entity?.fromHour?.minute ?:0)
            }

            // Timed events end on the start date
            endTime = DateTimeUtil.convertStringToCalendar(entity.fromDate)
            // toDate plays no part for timed events, and with no toHour the end keeps the time
            // parsed from fromDate.
            if(entity?.toHour !=null)
            {
                endTime?.set(Calendar.HOUR,entity?.toHour?.hour ?:0)
                endTime?.set(Calendar.MINUTE,entity?.toHour?.minute ?:0)
            }
            }else{
                // All-day events get hour field 9 and minute 0 on both ends before the extra day
                // is added below.
                beginTime?.set(Calendar.HOUR,9)
                beginTime?.set(Calendar.MINUTE,0)

                endTime?.set(Calendar.HOUR,9)
                endTime?.set(Calendar.MINUTE,0)
            }
            contentValues.put(CalendarContract.Events.DTSTART,beginTime?.time?.time)
            if (entity?.allDay == true) {
                // The end moves one day past toDate, so an event with fromDate D and toDate D gets
                // DTEND on D+1.
                endTime?.add(Calendar.DATE, 1)
            }
            contentValues.put(CalendarContract.Events.DTEND,endTime?.time?.time)
            contentValues.put(CalendarContract.Events.TITLE,entity?.eventName);
            // Every event goes to the calendar with ID 1, whatever the entity holds.
            contentValues.put(CalendarContract.Events.CALENDAR_ID,1)
            contentValues.put(CalendarContract.Events.ALL_DAY,if (entity?.allDay == true) 1 else 0)
            // The zone is the device default at insert time, not taken from the entity.
            contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID())

            val uri = cr.insert(CalendarContract.Events.CONTENT_URI, contentValues)
            // The returned URI's last segment is the new row's ID. If no URI comes back, eventId
            // becomes null and the reminders below use ID 0.
            eventId = uri?.lastPathSegment?.toLong()
            if (entity?.allDay == true) {

                // Each offset is a day count minus 540 minutes (9 hours). ON_DAY_EVENT gives -540,
                // an alert 540 minutes after DTSTART, BEFORE_1_DAY gives 1440-540=900,
                // BEFORE_2_DAY gives 2340 and BEFORE_1_WEEK gives 9540. NONE or any other code
                // adds no reminder.
                when (entity.optionNotify) {
                    ENotificationAllDay.ON_DAY_EVENT.type -> {
                        setReminder(cr,eventId ?: 0,-(9 * 60))
                    }
                    ENotificationAllDay.BEFORE_1_DAY.type -> {
                        setReminder(cr,eventId ?: 0,24 * 60 - 9 * 60)
                    }
                    ENotificationAllDay.BEFORE_2_DAY.type -> {
                        setReminder(cr,eventId ?: 0,2 * 24 * 60 - 9 * 60)
                    }
                    ENotificationAllDay.BEFORE_1_WEEK.type -> {
                        setReminder(cr,eventId ?: 0,7 * 24 * 60 - 9 * 60)
                    }
                }
            }else {
                // Timed events use the option's minutes directly, from 5 up to 10080 for
                // BEFORE_1_WEEK. A null entity or an unmatched code adds no reminder.
                when (entity?.optionNotify) {
                    ENotificationNotAllDay.BEFORE_5.type -> {
                        setReminder(cr,eventId ?: 0,5)
                    }
                    ENotificationNotAllDay.BEFORE_10.type -> {
                        setReminder(cr,eventId ?: 0,10)
                    }
                    ENotificationNotAllDay.BEFORE_15.type -> {
                        setReminder(cr,eventId ?: 0,15)
                    }
                    ENotificationNotAllDay.BEFORE_30.type -> {
                        setReminder(cr,eventId ?: 0,30)
                    }
                    ENotificationNotAllDay.BEFORE_1_HOUR.type -> {
                        setReminder(cr,eventId ?: 0,60)
                    }
                    ENotificationNotAllDay.BEFORE_2_HOUR.type -> {
                        setReminder(cr,eventId ?: 0,120)
                    }
                    ENotificationNotAllDay.BEFORE_1_DAY.type -> {
                        setReminder(cr,eventId ?: 0,24 * 60)
                    }
                    ENotificationNotAllDay.BEFORE_2_DAY.type -> {
                        setReminder(cr,eventId ?: 0,2 * 24 * 60)
                    }
                    ENotificationNotAllDay.BEFORE_1_WEEK.type -> {
                        setReminder(cr,eventId ?: 0,7 * 24 * 60)
                    }
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }
    /**
     * Inserts one alert reminder of timeBefore minutes for eventID, so timeBefore 15 stores
     * MINUTES 15. It then reads the event's reminders back and prints the first row's minutes
     * prefixed with "calendar". Errors are printed, not thrown, so callers cannot tell that an
     * insert failed.
     */
    fun setReminder(cr: ContentResolver, eventID: Long, timeBefore: Int) {
        try {
            val values = ContentValues()
            values.put(CalendarContract.Reminders.MINUTES, timeBefore)
            values.put(CalendarContract.Reminders.EVENT_ID, eventID)
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values)
            val c: Cursor = CalendarContract.Reminders.query(cr, eventID, arrayOf(CalendarContract.Reminders.MINUTES))
            if (c.moveToFirst()) {
                val calName: String = "calendar" + c.getInt(c.getColumnIndex(CalendarContract.Reminders.MINUTES))
                println(calName)
            }
            c.close()
        } catch (ex:Exception){
            ex.printStackTrace()
        }
    }
    /**
     * Replaces the reminders of the event whose ID is entity.ID. Existing ones are deleted first,
     * so repeated calls leave at most one. consumer runs only when every step finishes without an
     * exception.
     */
    fun updateEvent(context: Context, entity: GoogleCalendarEntity?,consumer:()->Unit) {
        try {

        val cr = context.contentResolver
        val contentValues = ContentValues();

        val beginTime = entity?.fromDate?.let { DateTimeUtil.convertStringToDate(it) }
        val endTime = entity?.toDate?.let { DateTimeUtil.convertStringToDate(it) }

        contentValues.put(CalendarContract.Events.DTSTART,beginTime?.time)
        // With no toDate, DTEND falls back to the start time.
        contentValues.put(CalendarContract.Events.DTEND,endTime?.time ?: beginTime?.time)
        contentValues.put(CalendarContract.Events.TITLE,entity?.eventName);
        contentValues.put(CalendarContract.Events.CALENDAR_ID,1)
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID())
        val updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, entity?.ID?.toLong() ?:0    )
        val eventId = entity?.ID?.toLong()
        // Deleting by EVENT_ID first keeps a changed option from stacking a second reminder on the
        // event. A null ID deletes rows for ID 0.
        cr.delete(CalendarContract.Reminders.CONTENT_URI, "${CalendarContract.Reminders.EVENT_ID}=?", arrayOf((eventId ?: 0).toString()))





            if (entity?.allDay == true) {
                // All-day offsets here are plain day counts of 1440, 2880 or 10080 minutes, and
                // ON_DAY_EVENT or NONE add no reminder.
                when (entity.optionNotify) {
                    ENotificationAllDay.BEFORE_1_DAY.type -> {
                        setReminder(cr,eventId ?: 0,24 * 60)
                    }
                    ENotificationAllDay.BEFORE_2_DAY.type -> {
                        setReminder(cr,eventId ?: 0,2 * 24 * 60)
                    }
                    ENotificationAllDay.BEFORE_1_WEEK.type -> {
                        setReminder(cr,eventId ?: 0,7 * 24 * 60)
                    }
                }
            } else {
                when (entity?.optionNotify) {
                    ENotificationNotAllDay.BEFORE_5.type -> {
                        setReminder(cr,eventId ?: 0,5)
                    }
                    ENotificationNotAllDay.BEFORE_10.type -> {
                        setReminder(cr,eventId ?: 0,10)
                    }
                    ENotificationNotAllDay.BEFORE_15.type -> {
                        setReminder(cr,eventId ?: 0,15)
                    }
                    ENotificationNotAllDay.BEFORE_30.type -> {
                        setReminder(cr,eventId ?: 0,30)
                    }
                    ENotificationNotAllDay.BEFORE_1_HOUR.type -> {
                        setReminder(cr,eventId ?: 0,60)
                    }
                    ENotificationNotAllDay.BEFORE_2_HOUR.type -> {
                        setReminder(cr,eventId ?: 0,2 * 60)
                    }
                    ENotificationNotAllDay.BEFORE_1_DAY.type -> {
                        setReminder(cr,eventId ?: 0,24 * 60)
                    }
                    ENotificationNotAllDay.BEFORE_2_DAY.type -> {
                        setReminder(cr,eventId ?: 0,2 * 24 * 60)
                    }
                    ENotificationNotAllDay.BEFORE_1_WEEK.type -> {
                        setReminder(cr,eventId ?: 0,7 * 24 * 60)
                    }
                }
            }
            consumer()
        }catch (ex:Exception){
            ex.printStackTrace()
        }

    }

}
