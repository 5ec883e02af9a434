/*
 * Holds a CompletableDeferred through which an OkHttpClient is handed back.
 */
package de.syreren.utils

import kotlinx.coroutines.CompletableDeferred

import okhttp3.OkHttpClient

class GetHttpClient(val response: CompletableDeferred<OkHttpClient>)
