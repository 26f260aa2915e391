package jp.elbeza.sensilglobal.util;

import jp.elbeza.sensilglobal.Variables;

public class FileUtil {

    /** The app's external directory, ending in "/", as VitaminApplication set it. */
    public static String getExternalDir() {
        return Variables.EXTERNAL_DIR;
    }
}
