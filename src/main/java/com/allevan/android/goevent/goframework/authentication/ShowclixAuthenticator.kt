/*
 * Starts a member authentication without blocking the caller. It builds the request from the
 * credentials, then runs the dispatch in a global coroutine on the main dispatcher, which reports
 * through the callback. All launches from one instance share a single Job.
 */
package com.allevan.android.goevent.goframework.authentication

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

class ShowclixAuthenticator {

    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
    private val job: Job = Job()

    fun authenticate(
        username: String,
        password: String,
        callback: (Result<ShowclixAuthenticationResult>) -> Unit
    ) {
        val endpoint = ShowclixAuthenticationEndpoint(username, password)
        val request = endpoint.buildRequest()
        val dispatch: suspend CoroutineScope.() -> Unit = {
            AuthenticationDispatchRunner.run(this@ShowclixAuthenticator, request, callback)
        }
        GlobalScope.launch(mainDispatcher + job, block = dispatch).start()
    }
}
