/*
 * Installs a process-wide handler for uncaught exceptions and keeps the handler that was there
 * before, so crashes still reach it. When AppConfig.catchCrash is set, each crash's stack trace is
 * encoded into a LogRecord and queued through Reporter. An upload is then started, and the crash
 * is passed to the earlier handler. Only init creates the single instance, and only the Context
 * from the first init call is kept.
 */
package com.iflytek.sunflower.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.iflytek.sunflower.Reporter;
import com.iflytek.sunflower.config.AppConfig;
import com.iflytek.sunflower.model.LogRecord;
import com.iflytek.sunflower.task.UploadTask;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;
    private Context appContext = null;
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private CrashHandler(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // The application-level context is kept rather than the one passed in, because this
            // handler lives for the whole process. It is what UploadTask gets at crash time.
            this.appContext = context.getApplicationContext();
        }
    }

    /**
     * Renders the full trace, including causes, into a string. It returns null when the throwable
     * is null or when printing fails, and that null then goes to LogEncoder.encode unchanged.
     */
    private String stackTraceToString(Throwable throwable) {
        String stackInfo = null;
        if (throwable != null) {
            try {
                StringWriter info = new StringWriter();
                PrintWriter printWriter = new PrintWriter(info);
                ThrowableExtension.printStackTrace(throwable, printWriter);
                printWriter.close();
                stackInfo = info.toString();
            } catch (Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }
        }
        return stackInfo;
    }

    /**
     * There is no locking, so this relies on being called from one thread. Later calls are
     * ignored, including their Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (AppConfig.catchCrash) {
            String exceptionStr = stackTraceToString(ex);
            LogRecord entity = new LogRecord();
            entity.appId = AppConfig.appId;
            entity.content = LogEncoder.encode(exceptionStr);
            entity.time = System.currentTimeMillis();
            Reporter.addLog(entity);
        }
        // Runs whether or not crash capture is enabled. It runs before the call to the earlier
        // handler, because that handler may end the process.
        new UploadTask(this.appContext).upload();
        // If no handler was installed before init, this is null and the crash stops here.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }
}
