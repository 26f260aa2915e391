package jp.elbeza.sensilglobal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import jp.elbeza.sensilglobal.ui.ResourcesUtil;

/**
 * 어플리케이션 정의
 * AndroidManifest.xml을 통해 생성됨
 *
 */
public class VitaminApplication extends Application {
    private static final String KEY_VERSION_CODE = "jp.co.elbeza.app.versionCode";
    private static final String KEY_RESOURCE_CODE = "jp.co.elbeza.app.resourceCode";

    // Twitter Key & Token
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    //--------------------------------------------------------------

    /**
     * 로컬에 저장된 config 설정. (주로 Preference 저장 정보) (Application 생명주기 동안 잔존하는 데이터 일부 저장)
     */
    private SharedPreferences config = null;


    /**
     * Application 초기화
     */
    @Override
    public void onCreate() {
        super.onCreate();

        /** 리소스 */
        ResourcesUtil.getInstance().setConfig(this);

        /** 컨텍스트 */
        Context context = this.getApplicationContext();

        // Preference 생성
        config = context.getSharedPreferences("VitaminConfig", Context.MODE_PRIVATE);
        Variables.SHARE_PREF = config;


        // Vitamin 개발팀용 ID 생성
        Variables.APPID = Integer.parseInt(context.getResources().getString(R.string.APPID));                      // 앱 ID 생성
        Variables.PHASE = context.getResources().getString(R.string.PHASE);                                        // 개발환경 생성

        Variables.MARKETID = Integer.parseInt(context.getResources().getString(R.string.MARKETID));                    // 마켓 ID 생성
        Variables.MARKET_APPID_1 = context.getResources().getString(R.string.MARKET_APPID_1);                          // 마켓 APPID 생성
        Variables.MARKET_PAID_APPID_1 = Variables.MARKET_APPID_1;                                                  // 유료 APPID 생성

        // 국가 및 언어
        Locale appLocale = getResources().getConfiguration().locale;
        Variables.LANGUAGE_CODE = appLocale.getLanguage();
        Variables.COUNTRY_CODE = appLocale.getCountry();

        // 어플 정보 ID 생성
        try {
            String pkgName = context.getPackageName();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Variables.VERSION_NAME = pinfo.versionName;

            Variables.VERSION_CODE = ai.metaData.getInt(KEY_VERSION_CODE);
            Variables.RES_VERSION_CODE = ai.metaData.getInt(KEY_RESOURCE_CODE);
            Variables.PACKAGE_NAME = pinfo.packageName;

            Variables.WRITABLE_DIR = context.getFilesDir().getAbsolutePath();								    // 내부영역 공통 디렉토리 위치
            Variables.WRITABLE_DIR += "/";

            DebugManager.printLog("Variables.RES_VERSION_CODE => " + Variables.RES_VERSION_CODE);
            DebugManager.printLog("Variables.VERSION_CODE => " + Variables.VERSION_CODE);

            // 파일시스템 유효성 확보
            File externalPath = context.getExternalCacheDir();
            File cache = context.getCacheDir();
            DebugManager.printLog("VITAMIN", "common externalPath : " + externalPath);
            DebugManager.printLog("VITAMIN", "common cache : " + cache);

            if (externalPath != null)
            {
                String externalPathStr = externalPath.getAbsolutePath();
                Variables.EXTERNAL_DIR = externalPathStr.substring(0, externalPathStr.lastIndexOf(File.separator));
                Variables.EXTERNAL_DIR += "/";
            }

            Variables.APPUUID 	   = getAppUUID();	// 앱 유니크 키 셋팅

            Variables.DEVICEID = getDeviceId_2();			// 디바이스 아이디 생성

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugManager.printLog("Application::onCreate");
    }

    /**
     * 메모리 low시 핸들링
     */
    @Override
    public void onLowMemory() {
        // 메모리가 low일때 핸들링이 요구 된다면 수행
        DebugManager.printWarning("Application::onLowMemory");
        super.onLowMemory();
    }

    /**
     * 어플 종료시 처리
     */
    @Override
    public void onTerminate() {
        DebugManager.printLog("Application::onTerminate");
        super.onTerminate();
    }

    /**
     * 디바이스 ID 생성
     * MAC Address, Serial Number, Android ID, AdvertisingId, 앱 UUID 순으로 유효한 값을 사용
     *
     * @return UDID 앱 내 유일 식별자
     * @throws Exception
     */
    private String getDeviceId_2() throws Exception {
        String udid = null;

        try {
            // 1. MAC Address (6버전 실행 안시키기위함.)
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();

                if (wi != null) udid = wi.getMacAddress();
            }

            DebugManager.printLog("MLD", "STEP 1. MAC ADDRESS : " + udid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 2. Device ID (Wifi mac 주소 유무로 판정)
        try {
            checkInvalidDeviceId(udid);
            DebugManager.printLog("MLD", "STEP 2. DEVICE ID : " + udid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3. SERIAL NUMBER (26 버전 이상의 SDK에서는 사용하지 않도록)
        try {
            if (Build.VERSION.SDK_INT < 26) {
                if (checkInvalidDeviceId(udid)) udid = Build.SERIAL;
                DebugManager.printLog("MLD", "STEP 3. SERIAL NUMBER : " + udid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 4. AndroidID
        try {
            if (checkInvalidDeviceId(udid)) udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            DebugManager.printLog("MLD", "STEP 4. ANDROID ID : " + udid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 5. AdvertisingId 생성
        try {
            if (checkInvalidDeviceId(udid)) udid = Variables.ADID;
            DebugManager.printLog("MLD", "STEP 5. AdvertisingId : " + udid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 6. UUID
        try {
            if (checkInvalidDeviceId(udid)) udid = getAppUUID();
            DebugManager.printLog("MLD", "STEP 6. UUID : " + udid);

            if (udid != null) {
                udid = udid.trim();
                if ("".equals(udid)) udid = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        DebugManager.printLog("MLD", "udid : " + udid);
        return udid;
    }

    /**
     * getDeviceId_2의 판정 함수 부분
     * 제조일련번호 비정상값 체크
     *
     * @param mac 검사할 값
     * @return 비정상값이면 true
     */
    private boolean checkInvalidDeviceId(String mac) {
        if (mac == null) return true;
        mac = mac.trim();
        if (mac.equals("")) return true;
        if (mac.equals("02:00:00:00:00:00")) return true;
        if (mac.equals("unknown")) return true;
        if (mac.equals("0123456789ABCDEF")) return true;
        if (mac.equals("00:00:6b:c6:96:7e")) return true;
        // 알려진 문제 mac 들...
        return false;
    }

    /**
     * 버전에 대응하여 코밋 남
     *
     * @param editor {@link SharedPreferences.Editor}
     */
    private void preferenceCommit(SharedPreferences.Editor editor) {
        Method m = null;
        if (null != editor) {
            Class<?> c = null;
            try {
                c = editor.getClass();
                m = c.getMethod("apply", new Class[] {});
            } catch (NoSuchMethodException ex) {
                m = null;
            }
        }
        if (null != m) {
            try {
                m.invoke(editor, new Object[] {});
            } catch (Exception ex) {
            }
        } else {
            editor.commit();
        }
    }

    // 생성시각(ms) + "_" + 하이픈을 제거한 UUID
    private String makeAppUUID() throws Exception {
        return new StringBuilder(Long.toString(System.currentTimeMillis()))
                .append("_")
                .append(UUID.randomUUID().toString().replaceAll("-", ""))
                .toString()
                ;
    }

    /**
     * - 프로젝트 고유 key 값 가져오기.
     * 생성규칙
     * 1. 생성일시(ms) + (_) + 하이픈을 제거한 UUID
     * 2. 생성된 값은 로컬에 저장하여 재사용
     *
     * @return 앱 고유 키값
     */
    private String getAppUUID() {
        String uuid = null;

        // 1. 로컬 PERF에서 값 가져와야 함
        try {
            uuid = config.getString("apuuid", null);
            if (uuid == null) {

                // 2. 생성해야 함
                uuid = makeAppUUID();

                // 3. 로컬에 저장
                setAppUUID(uuid);
            }
        } catch (Exception e) {
            // 예외 처리
        }

        return uuid;
    }

    /**
     * 앱 고유 키값 셋팅
     *
     * @param key 셋팅할 키 값
     */
    private void setAppUUID(String key) {
        SharedPreferences.Editor editor = config.edit();

        try {
            editor.putString("apuuid", key);
        } catch (Exception ex) {
        } finally {
            try {
                preferenceCommit(editor);
            } catch (Exception ex) {}
        }
    }

}
