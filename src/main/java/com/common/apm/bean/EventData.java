package com.common.apm.bean;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import util.FileUtils;

/**
 * An event with a log file. The file, "<eventType>_<time>.log" in the APM log folder, is created
 * by the first entry; each entry is written as "[key]" followed by its text.
 */
public class EventData extends EventBean {
    public String logFilePath;
    public String eventType;
    public Closeable logFile;

    public EventData() {
    }

    public EventData(String eventName) {
        super(eventName);
        this.eventType = eventName;
    }

    public void writeEntry(Context context, String key, String value) {
        try {
            if (logFile == null) {
                File file = new File(FileUtils.getLogDir(context), eventType + "_" + System.currentTimeMillis() + ".log");
                logFilePath = file.getAbsolutePath();
                logFile = new FileWriter(file);
            }
            Writer writer = (Writer) logFile;
            writer.write("[" + key + "]\n");
            writer.write(value == null ? "" : value);
            writer.write("\n\n");
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
