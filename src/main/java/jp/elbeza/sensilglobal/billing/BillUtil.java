/*
 * Writes billing diagnostics to a log file in the external directory: each makeFile call appends
 * one timestamped line, zipFile packs that log into a single-entry archive, and removeAllFiles
 * deletes both files. It also checks that a purchase carries a developer payload, and it consumes
 * purchases on a background thread, recording any failure in the same log.
 */
package jp.elbeza.sensilglobal.billing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.elbeza.sensilglobal.DebugManager;
import jp.elbeza.sensilglobal.billing.util.IabHelper;
import jp.elbeza.sensilglobal.billing.util.Purchase;
import jp.elbeza.sensilglobal.util.DateUtil;
import jp.elbeza.sensilglobal.util.FileUtil;

public class BillUtil {

    /**
     * Both paths are fixed once, when the class loads, from FileUtil.getExternalDir().
     */
    private static final String logFile = FileUtil.getExternalDir() + "bimld.l";
    private static final String logZipFile = FileUtil.getExternalDir() + "plog.zip";

    public static void makeFile(String str) {
        makeFile(str, true);
    }

    /**
     * Each call opens the file in append mode, writes "[yyyy-MM-dd HH:mm:ss] : " and the text,
     * then a newline. Any write error is dropped without notice.
     */
    public static void makeFile(String str, boolean printlog) {
        if(printlog) {
            DebugManager.printLog("BillUtil", str);
        }

        BufferedWriter br = null;
        try {
            br = new BufferedWriter(new FileWriter(logFile, true));
            br.write("["+ DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + "] : " + str);
            br.newLine();
        }catch(Exception e) {
        }finally {
            try {
                br.close();
            }catch(Exception EE) {}
        }
    }

    private static void zipFile() {
        byte[] buf = new byte[2048];
        int len;

        ZipOutputStream out = null;
        BufferedInputStream in = null;

        try
        {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logZipFile)));
            // The entry takes only the text after the last "/", so the archive holds "bimld.l"
            // with no folders.
            String entryName = logFile.substring(logFile.lastIndexOf("/") + 1);

            in = new BufferedInputStream( new FileInputStream(logFile) );

            ZipEntry entry = new ZipEntry(entryName);
            out.putNextEntry(entry);

            // Copies the log in chunks of up to 2048 bytes until read returns -1.
            while ((len = in.read(buf, 0, 2048)) != -1) {
                out.write(buf, 0, len);
            }

            out.closeEntry();

        }catch(Exception e) {
            e.printStackTrace();
        }finally {

            try {
                in.close();
            }catch(Exception e) {}

            try {
                out.close();
            }catch(Exception e) {}
        }
    }

    private static void removeZipfile() {
        try {
            File f = new File(logZipFile);
            if(f.exists()) {
                f.delete();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void removeTxtfile() {
        try {
            File f = new File(logFile);
            if(f.exists()) {
                f.delete();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the zip first, then the text log; a file that does not exist is skipped.
     */
    public static void removeAllFiles() {
        removeZipfile();
        removeTxtfile();
    }

    public static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // A payload counts as valid only when it is non-null and non-empty.
        return (payload != null && !"".equals(payload)) ?        true : false;
    }

    public static void consumeChargedDona(final Purchase src, final IabHelper iabHelper) {
        // Runs consume on its own thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    iabHelper.consume(src);
                }catch(Exception e) {
                    // Passes false so the stack trace is written to the log file without another
                    // DebugManager.printLog call.
                    makeFile(DebugManager.printStackTrace("BillUtil", e.getStackTrace(), true), false);
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
