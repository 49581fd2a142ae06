package com.pelreren.timesheets;

import android.app.Application;
import android.content.Context;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.timesheet.CrashReporter;
import crashreport.CrashReportDeviceInfo;
import db.Database;

public class UnionApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Iconify.with(new FontAwesomeModule());
        // Same stored date format as DataResetHelper.initDatabase, without deleting the file.
        Database.init(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));
        // The local handler goes first, so the crash-report handler hands on to it.
        CrashReporter.install();
        CrashReportDeviceInfo.initialize(this, getPackageName());
    }
}
