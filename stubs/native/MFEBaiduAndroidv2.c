/* Stand-in for the recognition front end's native library (libMFEBaiduAndroidv2.so), which
 * MfeRecognitionEngine loads: its methods are the plain Java stand-in
 * com.baidu.voicerecognition.android.JNI, so the library holds no code of its own. */
typedef int mfe_stand_in_empty;
