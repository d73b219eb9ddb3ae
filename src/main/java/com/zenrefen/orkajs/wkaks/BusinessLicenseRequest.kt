/*
 * Passes the task's access token and body to the api's businessLicense call and returns its result
 * unchanged.
 */
package com.zenrefen.orkajs.wkaks

/** 提交营业执照请求并返回结果 */
internal class BusinessLicenseRequest(
    private val task: BusinessLicenseTask,
) {
    suspend fun run(): Any? {
        return task.viewModel.api.businessLicense(
            task.accessToken,
            task.body,
        )
    }
}
