package com.bramerel.preview

import com.google.gson.reflect.TypeToken
import com.usdj.okajs.dfjks.DocAnalysisBean

/**
 * Gson 解析 DocAnalysisBean 时使用的类型标记。
 */
class DocAnalysisTypeToken : TypeToken<DocAnalysisBean>() {}
