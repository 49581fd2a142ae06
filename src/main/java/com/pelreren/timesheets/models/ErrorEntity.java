/*
 * Builds a row for the Error table from a caught Throwable. It records the message, full stack
 * trace, app and OS version, device model and creation time, and sets uploaded to false. The
 * no-argument constructor leaves every field at its default.
 */
package com.pelreren.timesheets.models;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import db.Column;
import db.PrimaryKey;
import db.Table;

@Table(tableName = "Error")
public class ErrorEntity
{
    @PrimaryKey(name = "ErrorID")
    private String errorId;

    @Column(name = "Message")
    private String message;

    @Column(name = "StackTrace")
    private String stackTrace;

    @Column(name = "AppVersion")
    private String appVersion;

    @Column(name = "OSVersion")
    private String osVersion;

    @Column(name = "OSName")
    private String osName;

    @Column(name = "Model")
    private String model;

    @Column(name = "Date")
    private Date date;

    @Column(name = "Uploaded")
    private boolean uploaded;

    public ErrorEntity()
    {

    }

    public ErrorEntity(String errorId, Throwable exc)
    {
        this.errorId = errorId;

        message = exc.getMessage();

        // The trace is printed into this buffer and then decoded with the same UTF-8 charset used
        // to encode it. Printing must finish before toByteArray is called, or the copied bytes
        // would be incomplete.
        ByteArrayOutputStream stackTrace = new ByteArrayOutputStream(200);

        try
        {
            PrintStream printStream = new PrintStream(stackTrace, true, "utf-8");
            exc.printStackTrace(printStream);

            this.stackTrace = new String(stackTrace.toByteArray(), "utf-8");

            stackTrace.close();
            printStream.close();
        }
        catch (Exception e)
        {
            // If this fails, the error is only printed and stackTrace stays null, while the fields
            // below are still filled in.
            e.printStackTrace();
        }

        appVersion = "23.0.0-1 (16)";
        osVersion = "" + Build.VERSION.RELEASE;
        osName = "Android";
        model = Build.MODEL;
        date = new Date();
        uploaded = false;
    }
}
