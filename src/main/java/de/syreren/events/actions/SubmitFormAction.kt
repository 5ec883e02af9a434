/*
 * Sends form data to a URL for the submitForm action. perform reads the request options from the
 * event parameter and collects the fields and files of either a named form held by the Mos
 * application or the current MosActivity. It hands them to submitForm, which forwards them to
 * RequestAction.performRequestSync. An optional loading indicator wraps the request, and the
 * response data then goes to the base class success or error path.
 */
package de.syreren.events.actions

import android.content.Context
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.FileWrapper
import de.syreren.utils.context.EventContext
import java.util.Locale

class SubmitFormAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.submitForm, SubmitFormAction())
        }

        suspend fun submitForm(
            context: Context?,
            url: String?,
            postParams: JSON?,
            postBinaries: Map<String, List<Pair<String, FileWrapper>>>?,
            isJson: Boolean,
            method: String?,
            additionalHeaders: List<JSON>?,
            queryMap: List<JSON>?,
            appendMosHeader: Boolean,
            appendMosGetParams: Boolean,
            complex: Boolean
        ): RequestAction.RequestResult {
            // A null context or URL returns a failed result without sending anything; the two
            // zeros and the false below are always passed to performRequestSync as fixed values.
            return RequestAction.performRequestSync(
                context ?: return RequestAction.RequestResult(false, null),
                url ?: return RequestAction.RequestResult(false, null),
                postParams,
                method,
                if (isJson) "json" else null,
                additionalHeaders,
                queryMap,
                postBinaries ?: emptyMap(),
                appendMosHeader,
                appendMosGetParams,
                0,
                0,
                false,
                complex
            )
        }
    }

    override suspend fun perform(context: EventContext) : Boolean {
        val params = JSON(context.parameter)
        val url = params.getString("url")
        // Without a URL the action returns true and sends no request.
        if (url == null) {
            return true
        }

        val formId = params.getString("form")
        val showLoading = params.getBoolean("showLoading") == true

        var data: JSON? = null
        var files: Map<String, List<Pair<String, FileWrapper>>>? = null
        if (formId != null) {
            data =
                if((params.getBoolean("deprecatedDataStructure")) != false) JSON(mapOf("data" to (context.ctx.applicationContext as? Mos)?.getForm(formId)))
                else (context.ctx.applicationContext as? Mos)?.getForm(formId)
            files = (context.ctx.applicationContext as? Mos)?.getFormFiles(formId)
        } else {
            // With no form id the fields come from the current screen, which needs a MosActivity;
            // otherwise the action returns true.
            if (context.ctx !is MosActivity) {
                return true
            }
            data =
                if((params.getBoolean("deprecatedDataStructure")) != false) JSON(mapOf("data" to (context.ctx as? MosActivity)?.getFormData(null)))
                else (context.ctx as? MosActivity)?.getFormData(null)
            files = (context.ctx as? MosActivity)?.getFormFiles(null)
        }

        if(showLoading) (context.ctx as? MosActivity)?.showLoading()

        // The content type is compared case-insensitively, so "JSON" also selects json encoding;
        // an absent contentType gives false.
        val json = "json".lowercase(Locale.ROOT) == params.getString("contentType")?.lowercase(
            Locale.ROOT
        )
        val method = params.getString("method") ?: "POST"
        val additionalHeaders = params.getListJSON("additionalHeaders")
        val queryMap = params.getListJSON("queryMap")
        val appendMosHeader = params.getBoolean("appendMosHeader") ?: false
        val appendMosGetParams = params.getBoolean("appendMosGetParams") ?: false
        val complexResponse = params.getBoolean("complexResponse") ?: false

        val res = submitForm(context.ctx, url, data, files, json, method, additionalHeaders, queryMap, appendMosHeader, appendMosGetParams, complexResponse)

        // The indicator is hidden before branching, so it goes away on both success and error.
        if(showLoading) (context.ctx as? MosActivity)?.hideLoading()

        if (!res.success) {
            return error(context, res.data)
        }

        return success(context, res.data)
    }
}
