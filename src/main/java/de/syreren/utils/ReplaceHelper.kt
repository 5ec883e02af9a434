package de.syreren.utils

import android.content.Context
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.views.IMosViewInstance
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import java.util.regex.Pattern

object ReplaceHelper {

    /**
     * replace all replacements in the given String
     * @param context
     * current Context
     * @param value
     * String to replace replacements
     * @param needed
     * true to also replace the required replacements {##L..##}
     * @param inJSON
     * true to escape backslashes and quotes in the replaced parts
     * @return
     * replaced value
     */
    suspend fun replaceInString(context: Context, value: String, needed: Boolean, inJSON: Boolean): String {
        val found = booleanArrayOf(false)
        var res: String?

        // replace user replacements
        // Beispielvarianten:
        // ##1##Wert oder Variable##1##
        // ##2##Noch ein Wert##2##
        var cnt = 0
        var p: Pattern
        res = value
        // Numbered markers are tried from 0 upward, and the loop stops at the first number with no
        // match, so a gap (e.g. ##0## and ##2## without ##1##) leaves the later markers
        // unreplaced.
        do {
            found[0] = false
            // The lazy group stops at the first closing marker of the same number, so "##1##a##1##
            // x ##1##b##1##" yields two replacements, not one.
            p = Pattern.compile("##" + cnt + "##(.*?)##" + cnt + "##")
            res = replaceWithPattern(context, res, p, found, inJSON)
            cnt++
        } while (found[0])

        // Required markers are always replaced after all user markers, so an ##L..## marker
        // produced by a user replacement is still resolved.
        if (!needed) {
            return res
        }

        // replace required replacements
        // Beispielvarianten:
        // ##L1##Wert oder Variable##L1##
        // ##L2##Noch ein Wert##L2##
        cnt = 0
        do {
            found[0] = false
            p = Pattern.compile("##L" + cnt + "##(.*?)##L" + cnt + "##")
            res = replaceWithPattern(context, res, p, found, inJSON)
            cnt++
        } while (found[0])

        return res
    }

    /**
     * replace all replacements
     * @param ctx
     * current Context
     * @param value
     * String to replace replacements
     * @param p
     * pattern to replace
     * @param found
     * set true if pattern was found
     * @return
     * replaced value
     */
    private suspend fun replaceWithPattern(ctx: Context, value: String?, p: Pattern, found: BooleanArray, inJSON: Boolean): String {
        val res: String
        if (value == null) return ""
        val src = value
        val m = p.matcher(value)
        val sb = StringBuilder()
        var i = 0

        if (m.find()) {
            found[0] = true
            var sreplace = replacePart(ctx, m.group(1))
            while (true) {
                if (inJSON) {
                    // Escaping happens per match, so only inserted text is escaped and the
                    // surrounding JSON stays untouched.
                    sreplace = sreplace.replace("\\", "\\\\").replace("\"", "\\\"")
                }
                // Text between the previous match end and this match start is copied unchanged; i
                // tracks that boundary.
                sb.append(src.substring(i, m.start())).append(sreplace)
                i = m.end()
                if (m.find()) {
                    found[0] = true
                    sreplace = replacePart(ctx, m.group(1))
                } else break
            }
        }
        // Appends the tail after the last match, or the whole input when nothing matched.
        sb.append(src.substring(i))
        res = sb.toString()
        return res
    }

    /**
     * replace replacement form format TYPE:VALUE
     * @param ctx current context
     * @param value value to replace
     * @return replaced value
     */
    private suspend fun replacePart(ctx: Context, value: String?): String {
        if (value == null) return ""
        var res = ""
        // Splits only at the first colon, so "form:a:b" gives type "form" and sub "a:b"; without a
        // colon the part becomes empty.
        val parts = value.split(":".toRegex(), 2)
        if (parts.size < 2) return ""
        val type = parts[0]
        val sub = parts[1]

        // Unknown types resolve to an empty string, so the marker is removed rather than kept.
        when (type) {
            "variable" // if sub is a variable global variable
            -> {
                val application = ctx.applicationContext as Mos
                val v_res = application.getGlobalVariable(sub)
                res = v_res ?: ""
            }
            "userSetting" // if sub is a user setting
            -> {
                res = SystemHelper.getSharedPrefString(ctx, sub, "") ?: ""
            }
            "dataValue" // if sub is a value in the current form
            -> {
                if (ctx !is MosActivity) return ""
                res = ctx.getFormValue(sub) ?: ""
            }
            "layerField" // if sub is a value form a layer
            -> {
                // get layer name
                val arr = sub.split(":".toRegex(), 2)
                // Layer fields need "layer:field"; anything else, or a non-activity context,
                // yields an empty string.
                if (arr.size > 1) {
                    if (ctx is MosActivity) {
                        val lname = arr[0]
                        val fname = arr[1]
                        val mosViewInstance : IMosViewInstance? = ctx.getMosViewInstance()
                        val layout = mosViewInstance?.layoutRoot as? ContainerView ?: return ""
                        val v: LayerView = layout.getViewByName(lname) ?: return ""
                        val f = v.getField(fname, null)
                        res = f ?: ""
                    }
                }
            }
            "form" // if sub is a value form a other form
            -> {
                // get from name
                val arr = sub.split(":".toRegex(), 2)

                val application = ctx.applicationContext as? Mos
                // Expects "formName:key"; a form name without a key yields an empty string.
                if (arr.size <= 1) return ""
                val f: JSON? = application?.getForm(arr[0])
                res = f?.getString(arr[1]) ?: ""
            }
        }

        return res
    }


}
