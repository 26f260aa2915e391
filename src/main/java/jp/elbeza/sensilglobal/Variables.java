package jp.elbeza.sensilglobal;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Application의 전역 변수들 정의 값을 가지고 있음.
 * Application의 Global variables.
 *
 */
public class Variables
{
	// 시스템 정보 States
	public static final String KERNEL_VERSION   = System.getProperty("os.version");   // OS커널 버전
	public static final String ANDROID_SDK_VERSION   = Build.VERSION.RELEASE;   // 단말SDK버전 (4.0.3)
	public static final int    ANDROID_SDK_API_CODE   = Build.VERSION.SDK_INT;   // 단말SDK버전 (15)
	public static final String DEVICE_MODEL   = android.os.Build.MODEL;    // 단말모델명
	public static final String DEVICE_PRODUCT = android.os.Build.PRODUCT;    // 단말명
	public static final String BUILD_NO       = android.os.Build.ID;     // 빌드번호
	/** 디바이스 아이디 */
	public  static String DEVICEID = "";

	public static final String PREF_KEY_SETUP_TWITTER_STATUS = "pk_key_setup_twitter_status";
	public static final String PREF_KEY_TWITTER_TOKEN_STR = "pk_key_twitter_token_str";
	public static final String PREF_KEY_TWITTER_TOKEN_SEC_STR = "pk_key_twitter_token_sec_str";

	public static final String BR_TWITTER_PUSH_RECEIVE = "br_twitter_push_r";
	public static final String EXTRA_MSG = "extra_msg";
	public static final String EXTRA_PATH = "extra_path";

	public static final int MARKETID_ANDROID = 1;          // 안드로이드 마켓일 경우의 FLAG

	/** 앱 환경 정의 */
	public static  int APPID = 80025;
	public static  String PHASE = "R";                     // 개발환경

	/** 앱 고유정보 */
	public static int MARKETID = 1;                        // 마켓 ID 1:AndroidMarket
	public static String MARKET_APPID_1 = "jp.elbeza.vitaminglobal";         // 마켓 APPID (무료)
	public static String MARKET_PAID_APPID_1 = "jp.elbeza.vitaminglobal";    // 마켓 APPID (유료)
    public static boolean APPFREE = true;

	/** 언어정보 */
	public static String LANGUAGE_CODE = "ja";             // 다국어 언어코드 (ISO 639-1: 언어코드.소문자)
	public static String COUNTRY_CODE = "JP";              // 다국어 국가코드 (ISO 3166-1:국가코드.대문자)

	/** 시스템 세팅 정보 */
	public static String APP_NAME = "APP_NAME";      	   // 어플명
	public static String APPUUID = "";                      // app uuid
	public static String PACKAGE_NAME = "project-d";       // 패키지명
	public static  String WRITABLE_DIR = "";                // 어플 파일 쓰기영역
    public static  String EXTERNAL_DIR = "";                // 어플 파일 쓰기영역(외부공용)

	// 버전 및 ID
	public static int RES_VERSION_CODE = 1000;             // Globalization Resource 버전코드
	public static int VERSION_CODE = 1;                    // 버전코드
	public static String VERSION_NAME = "1.0.0";           // 버전명

	// 앱 공통정보 Preference저장소
	public static SharedPreferences SHARE_PREF; 		// 각종 플래그 정보

    // - 광고 아이디
    public static String ADID = ""; // Adivertising ID

	public static String sharedImagePath = "";

	/**
	 * 트위터 관련 Key Values
	 */
	public static String CONSUMER_KEY    = "YOUR_TWITTER_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";


	/**
	 * App Center Secret
	 */
	public static final String APPCENTER_SECRET_DEBUG = "YOUR_APPCENTER_SECRET_DEBUG";
	public static final String APPCENTER_SECRET_RELEASE = "YOUR_APPCENTER_SECRET_RELEASE";

}
