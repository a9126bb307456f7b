package com.valtavik.kyazanga.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows message dialogs, and reads and writes the dates of the server's replies ("yyyy-MM-dd HH:mm:ss", or with a
 * "T" between date and time).
 */
public class AlertHelper {

    private final Context context;

    public AlertHelper(Context context) {
        this.context = context;
    }

    /**
     * The dialogs are shown on the activity.
     */
    public AlertHelper(Context context, Activity activity) {
        this.context = activity;
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showMessage(String title, String message) {
        showAlert(title, message);
    }

    public void showInfo(String title, String message) {
        showAlert(title, message);
    }

    public void showInfoDialog(String title, String message) {
        showAlert(title, message);
    }

    public void show(String title, String message) {
        showAlert(title, message);
    }

    public void showError(String title, String message) {
        showAlert(title, message);
    }

    public void showErrorAlert(String title, String message) {
        showAlert(title, message);
    }

    public void showErrorDialog(String title, String message) {
        showAlert(title, message);
    }

    public void showError() {
        showAlert("Error", "Something went wrong. Please try again.");
    }

    public void showErrorDialog() {
        showError();
    }

    /**
     * "2024-05-01 09:30:00" gives "01 May 2024"; a text that is no date comes back as it is.
     */
    public String formatDate(String date) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(parse(date, "yyyy-MM-dd"));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "2024-05-01 09:30:00" gives date "2024-05-01" and time "09:30"; a text that is no date gives neither.
     */
    public Map<String, String> splitDateTime(String dateTime) {
        Map<String, String> parts = new HashMap<>();
        try {
            Date date = parse(dateTime, "yyyy-MM-dd HH:mm");
            parts.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
            parts.put("time", new SimpleDateFormat("HH:mm", Locale.US).format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parts;
    }

    /**
     * True when the start ("yyyy-MM-dd HH:mm:ss") is after the end; false when either is no date.
     */
    public boolean isRangeInvalid(String start, String end) {
        try {
            return parse(start, "yyyy-MM-dd HH:mm:ss").after(parse(end, "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text.replace('T', ' '));
    }
}
