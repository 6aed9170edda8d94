/*
 * Manages a daily study reminder through the system calendar provider. scheduleReminder finds or
 * creates a writable calendar, inserts a daily repeating event starting today at the given hour
 * and minute, and adds an alert for it. cancelReminder deletes every event with the fixed title.
 * Every call to scheduleReminder inserts a new event, so calling cancelReminder first is what
 * keeps only one reminder in place. The calls go to the calendar provider, which requires the
 * calendar permissions.
 */
package com.beltadex.magicen.adr.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The daily study reminder: a repeating calendar event at the chosen hour and minute, with an
 * alert at its start. It is found again by its title.
 */
public class ReminderUtil {
    private static final String TITLE = "神奇英语·每日学习提醒";
    private static final String ACCOUNT = "神奇英语";

    public static void scheduleReminder(Context context, long timeMillis) {
        Long calendarId = writableCalendarId(context);
        // With no calendar found or created, the reminder is silently skipped.
        if (calendarId == null) {
            return;
        }
        Calendar at = Calendar.getInstance();
        // Only the hour and minute of the given time are used; the event always starts today. For
        // example, any timestamp at 20:30 gives a start of 20:30:00.000 today.
        at.setTimeInMillis(timeMillis);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, TITLE);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // Repeating events take a DURATION (here ten minutes) instead of an end time.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        // A failed insert leaves no event, so no reminder is added.
        if (uri == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // The event id is the last segment of the URI the insert returned.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
        // An offset of zero minutes fires the alert at the event's start time.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    public static void cancelReminder(Context context) {
        // Events are matched by title alone, so this removes every copy that earlier
        // scheduleReminder calls made.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + " = ?", new String[]{TITLE});
    }

    /** A calendar the app may write to; without one (no account on the device) a local one is made. */
    private static Long writableCalendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Picks the first calendar where the app may at least add events. The cursor is closed
        // automatically.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        // Inserting a calendar is allowed only as a sync adapter, so the URI carries the caller
        // flag and the account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT);
        calendar.put(CalendarContract.Calendars.NAME, ACCOUNT);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        Uri created = resolver.insert(uri, calendar);
        // Returns null when the insert fails.
        return created == null ? null : ContentUris.parseId(created);
    }
}
