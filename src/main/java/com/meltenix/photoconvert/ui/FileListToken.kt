package com.meltenix.photoconvert.ui

import com.google.gson.reflect.TypeToken

import app.data.db.entity.FileEntry

// FileEntry 列表的 Gson 类型标记
class FileListToken : TypeToken<List<FileEntry>>()
