package com.meltenix.photoconvert.ui

import com.google.gson.reflect.TypeToken

// List<String> 的 Gson 类型标记
class StringListToken6 : TypeToken<List<String>>()
