// Stand-in for the com.ny.key account-key service (not served on Maven Central). The real service
// looks the app's account up and calls back with its keys; this one takes the keys from JVM system
// properties (one setting per key, unset = null), for any app name, debug flag and company:
//   ny.key.baidu.ak, ny.key.baidu.sk, ny.key.callshow.appkey, ny.key.zijie.ak, ny.key.zijie.sk,
//   ny.key.jishu.appkey
package com.ny.key

object KeyInfro {
    @JvmStatic
    fun getAcccount(appName: String, debug: Boolean, company: String, callBack: AccountCallBack) {
        fun key(name: String): String? = System.getProperty("ny.key.$name")
        callBack.baiduInfro(key("baidu.ak"), key("baidu.sk"))
        callBack.callshowInfro(key("callshow.appkey"))
        callBack.zijieInfro(key("zijie.ak"), key("zijie.sk"))
        callBack.jishuInfro(key("jishu.appkey"))
    }
}

/** Receives the account's keys, one call per key group. */
abstract class AccountCallBack {
    abstract fun baiduInfro(baiduAK: String?, baiduSK: String?)
    abstract fun callshowInfro(callShowAppKey: String?)
    abstract fun zijieInfro(ZiJieAk: String?, ZiJieSk: String?)
    abstract fun jishuInfro(jishuAppKey: String?)
}
