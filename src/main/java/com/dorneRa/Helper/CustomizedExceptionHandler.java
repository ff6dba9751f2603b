/*
 * Uncaught-exception handler that renders the stack trace to a string. When debug logging is on
 * and a path was given, it writes that trace to a timestamped file under Crash_Reports on external
 * storage. It then hands the exception to the handler that was installed when this one was
 * constructed.
 */
package com.dorneRa.Helper;

import android.os.Environment;
import android.util.Log;

import com.dorneRa.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        // The previous handler is captured at construction, so this object must be created before
        // it is installed as the default.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        // localPath is only checked for null here; the file location comes from
        // getExternalStorageDirectory.
        if ((localPath != null) && Logger.isDebug())
            writeToFile(stacktrace);

        defaultUEH.uncaughtException(t, e); // pass to the default handler

    }

    private void writeToFile(String currentStacktrace) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "Crash_Reports");

            if (!dir.exists())
                dir.mkdirs();
            // The name has one-second resolution, so a second crash in the same second reuses the
            // same file, and FileWriter opened without append overwrites it.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            Date now = new Date();
            String fileName = sdfDate.format(now) + ".txt";
            File file = new File(dir, fileName);
            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.append(currentStacktrace);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }

        } catch (Exception e) {
            // Write errors are only logged, so uncaughtException still forwards the exception
            // afterwards.
            Log.e("ExceptionHandler", e.getMessage());

        }
    }

}
