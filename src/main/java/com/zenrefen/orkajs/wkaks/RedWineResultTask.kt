/*
 * Calls the view model's redWine API with the owning task's token and body.
 */
package com.zenrefen.orkajs.wkaks

class RedWineResultTask(private val task: RedWineTask) {
    suspend fun run() = task.viewModel.api.redWine(task.accessToken,task.body)}
