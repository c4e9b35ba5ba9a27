/*
 * Routes log calls either to android.util.Log or to XLog, depending on a volatile flag that init
 * sets once. init builds an XLog configuration from the LogConfig's level and common tag, then
 * attaches a console printer plus, when storage allows, a file printer made by makeFilePrinter.
 * Before init, each level method writes directly with the caller's tag; afterwards it passes the
 * tag joined to the message, so the caller's tag survives under XLog's single common tag.
 */
package com.dortevex.base.infra.log;

import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.LevelFileNameGenerator;

class LogImpl implements ILog {

    /**
     * Volatile so that a thread which reads true also sees the XLog setup done before the write in
     * init; every log method reads it without taking the lock.
     */
    private volatile boolean isInited = false;

    /**
     * Returns null, rather than throwing, when there is no external storage, no storage path, or
     * the directory can't be created; init then logs to the console only.
     */
    private FilePrinter makeFilePrinter(LogConfig config){
        FilePrinter filePrinter = null;
        if(!LogFileUtil.hasExternalStorage() || TextUtils.isEmpty(config.storagePath)) {
            android.util.Log.e(config.commonTag, "make log file printer failed!, externalStorage=" +
                    LogFileUtil.hasExternalStorage() + ", storagePath=" + config.storagePath);
            return filePrinter;
        }

        boolean ensureDirOk = LogFileUtil.createDir(config.storagePath);
        if(!ensureDirOk) {
            android.util.Log.e(config.commonTag, "make log file printer failed! unable to create dir:" + config.storagePath);
            return filePrinter;
        }

        FilePrinter.Builder builder = new FilePrinter.Builder(config.storagePath);
        // The storage policy picks the file name generator; the default branch leaves the builder
        // without one.
        switch (config.storagePolicy) {
            case ChangelessFile:
                // With ChangelessFile but an empty name, the error is logged and no name generator
                // is set, yet a printer is still built below.
                if(TextUtils.isEmpty(config.storageName)) {
                    android.util.Log.e(config.commonTag, "no file name is set, storageName=" + config.storageName);
                }else{
                    builder.fileNameGenerator(new ChangelessFileNameGenerator(config.storageName));
                }
                break;
            case DateFile:
                builder.fileNameGenerator(new DateFileNameGenerator());
                break;
            case LevelFile:
                builder.fileNameGenerator(new LevelFileNameGenerator());
                break;
            default:
                break;
        }

        // A size below 1 counts as unset: a storageSize of 0 or -5 becomes 4,194,304 bytes, the
        // file size at which the backup strategy acts.
        filePrinter = builder
                .logFlattener(new ClassicFlattener())
                .backupStrategy(new FileSizeBackupStrategy(config.storageSize < 1 ? Log.DEFAULT_LOG_SIZE : config.storageSize))
                .build();

        return filePrinter;
    }

    @Override
    public synchronized void init(LogConfig config) {
        // Together with synchronized, this check makes init run once; later calls, even with a
        // different config, are ignored.
        if(!isInited) {
            LogConfiguration logConfig = new LogConfiguration.Builder()
                    .logLevel(config.level)
                    .tag(config.commonTag)
                    .build();

            AndroidPrinter androidPrinter = new AndroidPrinter();
            FilePrinter filePrinter = makeFilePrinter(config);

            // Written straight to android.util.Log because XLog is not set up yet; a null
            // filePrinter in this line shows that file output was skipped.
            android.util.Log.i(config.commonTag, "init log config=" + config + ", filePrinter=" + filePrinter);
            // A null printer means file setup failed, so only the console printer is installed.
            if(filePrinter == null) {
                XLog.init(logConfig, new Printer[]{
                        androidPrinter
                });
            }else{
                XLog.init(logConfig, new Printer[]{
                        androidPrinter,
                        filePrinter
                });
            }
            // Set only once XLog is ready, so no other thread's log call reaches XLog before it.
            isInited = true;
        }
    }

    @Override
    public void v(String tag, String msg) {
        // Before init, go straight to android.util.Log with the caller's own tag.
        if(!isInited) {
            android.util.Log.v(tag, msg);
        }else{
            // XLog's tag is the common tag from init, so the caller's tag is kept as a message
            // prefix: tag "Tuner" and msg "ready" give "Tuner ready".
            XLog.v(tag + " " + msg);
        }
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        if(!isInited) {
            android.util.Log.v(tag, msg, tr);
        }else{
            // The throwable is handed to XLog unchanged; only the message gets the tag prefix.
            XLog.v(tag + " " + msg, tr);
        }
    }
    @Override
    public void v(String tag, String format, Object... args) {
        if(!isInited) {
            // Before init the text is formatted here with String.format; after init the args are
            // handed to XLog unformatted.
            android.util.Log.v(tag, String.format(format, args));
        }else{
            // The tag is joined to the format string itself, so XLog formats the whole combined
            // text with args.
            XLog.v(tag + " " + format, args);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if(!isInited) {
            android.util.Log.d(tag, msg);
        }else{
            XLog.d(tag + " " + msg);
        }
    }
    @Override
    public void d(String tag, String msg, Throwable tr) {
        if(!isInited) {
            android.util.Log.d(tag, msg, tr);
        }else{
            XLog.d(tag + " " + msg, tr);
        }
    }
    @Override
    public void d(String tag, String format, Object... args) {
        if(!isInited) {
            android.util.Log.d(tag, String.format(format, args));
        }else{
            XLog.d(tag + " " + format, args);
        }
    }


    @Override
    public void i(String tag, String msg) {
        if(!isInited) {
            android.util.Log.i(tag, msg);
        }else{
            XLog.i(tag + " " + msg);
        }
    }
    @Override
    public void i(String tag, String msg, Throwable tr) {
        if(!isInited) {
            android.util.Log.i(tag, msg, tr);
        }else{
            XLog.i(tag + " " + msg, tr);
        }
    }
    @Override
    public void i(String tag, String format, Object... args) {
        if(!isInited) {
            android.util.Log.i(tag, String.format(format, args));
        }else{
            XLog.i(tag + " " + format, args);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if(!isInited) {
            android.util.Log.w(tag, msg);
        }else{
            XLog.w(tag + " " + msg);
        }
    }
    @Override
    public void w(String tag, String msg, Throwable tr) {
        if(!isInited) {
            android.util.Log.w(tag, msg, tr);
        }else{
            XLog.w(tag + " " + msg, tr);
        }
    }
    @Override
    public void w(String tag, String format, Object... args) {
        if(!isInited) {
            android.util.Log.w(tag, String.format(format, args));
        }else{
            XLog.w(tag + " " + format, args);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if(!isInited) {
            android.util.Log.e(tag, msg);
        }else{
            XLog.e(tag + " " + msg);
        }
    }
    @Override
    public void e(String tag, String msg, Throwable tr) {
        if(!isInited) {
            android.util.Log.e(tag, msg, tr);
        }else{
            XLog.e(tag + " " + msg, tr);
        }
    }
    @Override
    public void e(String tag, String format, Object... args) {
        if(!isInited) {
            // As at the other levels, the error text is formatted eagerly only on the pre-init
            // path.
            android.util.Log.e(tag, String.format(format, args));
        }else{
            XLog.e(tag + " " + format, args);
        }
    }


}
