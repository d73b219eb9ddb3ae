package com.api.bean.response

import java.io.Serializable

// Answers of the recognition server, one class per answer. Fields are the ones the app reads.

/** One recognised text (a line, a field value, or a page's text). */
class WordsResultBean(var words: String?) : Serializable

class RedWineResponse(val result: RedWineResult?)

class RedWineResult(
    val wineNameCn: String?,
    val countryCn: String?,
    val classifyByColor: String?,
    val description: String?
) : Serializable

class CarIdentyResponse(val result: List<CarItem>?, val color_result: String?) : Serializable

class CarItem(val name: String?, val score: Double, val year: String?) : Serializable

class LocationIdentyResponse(val result: Landmark?) : Serializable

class Landmark(val landmark: String?) : Serializable

class SealIdentyResponse(val result: List<SealItem>?) : Serializable

class SealItem(val major: WordsResultBean?) : Serializable

/** The agreement list of the app server: types 1, 2, 7 and 8 with their page addresses. */
class ProtocolListResponse(val code: Int, val data: List<Protocol?>?)

class Protocol(val protocolType: String?, val protocolUrl: String?)

class TokenResponse(val access_token: String?)
