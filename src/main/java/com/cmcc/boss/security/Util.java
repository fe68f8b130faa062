/*
 * Writes timestamped lines to three kinds of daily log files and hashes strings to hex with MD5.
 * Each writer asks getLogFile for a name built from the directory the security server reports, a
 * type prefix and the current day, then appends one line to that file, creating it first if it is
 * absent. I/O failures are printed to the console rather than thrown to the caller.
 */
package com.cmcc.boss.security;

import com.trustwork.crypto.Digest;
import com.trustwork.crypto.digests.MD5Digest;
import com.trustwork.util.encoders.Hex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;

public class Util {
    // indexed by error code - 1
    private static String[] errorMsg = new String[] { "directory not existed",
            "file not existed",
            "access to directory failed",
            "access to file failed",
            "read file error",
            "write file error",
            "create file error",
            "file formate error",
            "parameter error",
            "validate error",
            "length of key error",
            "connect failed",
            "server not started",
            "server no response"
    };

    /**
     * Shared by every log method: the full pattern stamps each line to the second, and its first
     * eight characters, the yyyyMMdd part, name the daily file.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    // logType: 1 = error log, 2 = debug log, 3 = operate log
    private static String getLogFile(int logType) {

        // With no server there is no log directory to ask for, so the empty string is returned as
        // the file name.
        SecurityServer server = CenterSecurity.getRMIServer();
        if (server == null)
            return "";
        String result = timestampFormat.format(new java.util.Date()).substring(0, 8);
        // A logType outside 1 to 3 matches no case and leaves the name as the day digits alone,
        // with no prefix.
        switch (logType) {
        case 1:
            result = "err".concat(result);
            break;
        case 2:
            result = "debug".concat(result);
            break;
        case 3:
            result = "operate".concat(result);
            break;
        }
        String separator = System.getProperty("file.separator");
        String path = "";
        try {
            path = server.getlogfilepath();
        } catch (RemoteException re) {
            // the error log itself has no path then: writing to it would ask for the path again
            if (logType != 1)
                writeErrLog(14, "get path of log file");
            return "";
        }
        // The separator is added only when missing, so with a separator of / a reported path of
        // logs or of logs/ both give logs/ followed by err and the day digits for an error log.
        if (!path.endsWith(separator))
            path += separator;
        return path + result;
    }

    public static void writeErrLog(int errCode, String info) {
        FileOutputStream outFile = null;
        try {
            String logFileName = getLogFile(1);
            File logFile = new File(logFileName);
            if (logFile.exists() == false)
                logFile.createNewFile();
            // Opened in append mode so each call adds its line after the earlier entries of the
            // same day.
            outFile = new FileOutputStream(logFileName, true);
            // errCode is used one-based against errorMsg, so it must be 1 to 14; any other value
            // throws ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
            // getBytes uses the platform default charset.
            String msg = timestampFormat.format(new java.util.Date()) + " " + errCode + ":"
                    + errorMsg[errCode - 1] + " " + info + "\n";
            outFile.write(msg.getBytes());
        } catch (IOException e) {
            System.out.println("write error log err.");
        } finally {
            // Closing in finally releases the file even when the write fails; a failed close is
            // only printed.
            try {
                if (outFile != null)
                    outFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as writeErrLog, with no error code, writing to the debug file of the day.
     */
    public static void writeDebugLog(String info) {
        FileOutputStream outFile = null;
        try {
            String logFileName = getLogFile(2);
            File logFile = new File(logFileName);
            if (logFile.exists() == false)
                logFile.createNewFile();
            outFile = new FileOutputStream(logFileName, true);
            String msg = timestampFormat.format(new java.util.Date()) + " " + info + "\n";
            outFile.write(msg.getBytes());
        } catch (IOException e) {
            System.out.println("write debug log err.");
        } finally {
            try {
                if (outFile != null)
                    outFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as writeDebugLog, writing to the operate file of the day.
     */
    public static void writeOperateLog(String info) {
        FileOutputStream outFile = null;
        try {
            String logFileName = getLogFile(3);
            File logFile = new File(logFileName);
            if (logFile.exists() == false)
                logFile.createNewFile();
            outFile = new FileOutputStream(logFileName, true);
            String msg = timestampFormat.format(new java.util.Date()) + " " + info + "\n";
            outFile.write(msg.getBytes());
        } catch (IOException e) {
            System.out.println("write operate log err.");
        } finally {
            try {
                if (outFile != null)
                    outFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MD5 yields 16 bytes, so the hex result has 32 characters. src is encoded with the platform
     * default charset, so non-ASCII input can hash differently on machines with different
     * defaults, and a null src throws NullPointerException.
     */
    public static String MD5Digest(String src) {
        Digest digest = new MD5Digest();
        byte[] resBuf = new byte[digest.getDigestSize()];

        byte[] bytes = src.getBytes();
        digest.update(bytes, 0, bytes.length);
        digest.doFinal(resBuf, 0);
        return new String(Hex.encode(resBuf));
    }
}
