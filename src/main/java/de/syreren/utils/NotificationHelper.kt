/*
 * Builds and posts Android notifications from one shared object that keeps process-wide state:
 * stored message texts and the names of channels already created. Each call to the full
 * showNotification first registers channels through prepareChannel. It then builds a tap intent
 * that carries the action, title and text as extras, and posts the notification under an id
 * derived from the Type. All MESSAGE notifications share one id, so each new one replaces the
 * last; once earlier texts are stored, it lists them all in inbox style, and resetLists cancels it
 * and clears the texts. Each PUSH gets a new id, so PUSH notifications stack.
 */
package de.syreren.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.orhanobut.logger.Logger

import de.syreren.Action
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.R
import de.syreren.StartActivity

import java.io.File
import java.util.Locale

object NotificationHelper {
	enum class Type {
		MESSAGE, PUSH
	}

	/**
	 * Texts of every notification shown since the last resetLists, in order. Each call appends,
	 * whatever its Type, but only MESSAGE reads them back.
	 */
	private val messages = mutableListOf<String>()
	/**
	 * Channel names and sound names already registered in this process, so prepareChannel creates
	 * each custom or sound channel only once per process.
	 */
	private val channels = mutableListOf<String>()
	/**
	 * Offset added to the PUSH id and incremented after each PUSH, so PUSH ids run 43, 44, 45 and
	 * so on.
	 */
	private var lastPush: Int = 0
	private const val DEFAULT_CHANNEL_ID = "defaultChannel"

	/** Deletes the last messages from the list */
	fun resetLists(ctx: Context) {
		val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// MESSAGE has ordinal 0, so this cancels id 42, the id under which every MESSAGE
		// notification is posted.
		notificationManager.cancel(Type.MESSAGE.ordinal + 42)
		messages.clear()
	}

	fun showNotification(
		ctx: Context, title: String?,
		text: String?,
		type: Type
	) {
		showNotification(ctx, title, text, null, null, type, null)
	}

	private fun showNotification(
		ctx: Context?,
		title: String?,
		text: String?,
		image: Bitmap?,
		sound: String?,
		type: Type,
		action: Action?
	) {
		showNotification(ctx, title, text, image, sound, type, action, null)
	}

	fun showNotification(
		ctx: Context?,
		paramTitle: String?,
		text: String?,
		image: Bitmap?,
		sound: String?,
		type: Type,
		action: Action?,
		channel: String?,
		requiredTables: List<String>? = null,
		ongoing: Boolean = false,
		isError: Boolean = false
	) {

		if (ctx == null) {
			return
		}
		val mos: Mos? =
			if (ctx.applicationContext is Mos)
				ctx.applicationContext as Mos
			else
				null
		// A null or empty title falls back to the app name.
		val title = paramTitle.takeIf { !it.isNullOrEmpty() } ?: ctx.resources.getString(R.string.app_name)

		this.prepareChannel(ctx, channel, sound)

		// Taps open MosActivity only when the application object is a Mos that reports
		// initialized; otherwise they open StartActivity.
		val clickAction = if (mos?.initialized == true) MosActivity::class.java else StartActivity::class.java

		val intent = Intent(ctx, clickAction)
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
		intent.putExtra("fromNotification", true)
		// Example: the third PUSH since process start gets 42 + 1 + 2 = 45, while MESSAGE always
		// stays at 42.
		var notificationId = 42 + type.ordinal
		if (type == Type.PUSH) {
			notificationId += lastPush++
		}
		if (action?.type != null) {
			intent.putExtra("actionType", action.type.toString())
			intent.putExtra("actionParams", action.params)
			intent.putExtra("dynamicParams", action.dynamicParams?.let { JSON(it).toJSONString() })
			intent.putExtra("leadingDelimiter", action.leadingDelimiter)
			intent.putExtra("trailingDelimiter", action.trailingDelimiter)

		}
		if (!requiredTables.isNullOrEmpty()) {
			intent.putExtra("requiredTables", requiredTables.toTypedArray())
		}
		intent.putExtra("title", title)
		intent.putExtra("text", text)
		// The request code equals the notification id. MESSAGE taps therefore reuse one
		// PendingIntent, whose extras FLAG_UPDATE_CURRENT overwrites with the newest title and
		// text, while each PUSH keeps its own.
		val pendingIntent = PendingIntent.getActivity(
			ctx,
			notificationId,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
		val lastMessages = when (type) {
			Type.MESSAGE -> messages.toList()
			Type.PUSH -> null
		}
		var largeIcon = image ?: BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher)

		// A sound name takes precedence as the channel id, which matches the channel
		// prepareChannel created for that sound; otherwise the named channel is used, else the
		// default one.
		val channelId = sound ?: channel ?: DEFAULT_CHANNEL_ID

		val color = if (isError) Color.RED else ctx.getColor(R.color.notificationColor)

		val builder = NotificationCompat.Builder(ctx, channelId)
			.setSmallIcon(if (isError) R.drawable.ic_exclamation_mark else R.drawable.ic_stat_name)
			.setLargeIcon(largeIcon)
			.setColor(color)
			.setLights(color, 100, 1000)
			.setOnlyAlertOnce(true)
			.setContentIntent(pendingIntent)
			.setContentTitle(title)
			.setContentText(text)
			.setStyle(NotificationCompat.BigTextStyle().bigText(text))
			.setAutoCancel(!ongoing)
			.setOngoing(ongoing)
			.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)

		// This snapshot is taken before the current text is stored. A summary is built only when a
		// MESSAGE already has earlier texts, and allMessages is those texts plus the new one.
		val buildSumNotification = (lastMessages != null && lastMessages.isNotEmpty())
		val allMessages = lastMessages?.plus(text ?: "")
		messages.add(text ?: "")
		if (buildSumNotification) {
			val str_Notifications = ctx.resources.getString(R.string.messages)
			// This mutates the same builder, so any error icon and red color set above are
			// replaced. Example: with two earlier texts, the title reads 3 followed by the
			// messages string, and the content text is the oldest text plus " ...".
			val summary = builder
				.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_stat_name)
				.setLargeIcon(largeIcon)
				.setColor(ctx.getColor(R.color.notificationColor))
				.setLights(ctx.getColor(R.color.notificationLightColor), 100, 1000)
				.setOnlyAlertOnce(true)
				.setChannelId(sound ?: channel ?: DEFAULT_CHANNEL_ID)
				.setContentIntent(pendingIntent)
				.setContentTitle(String.format(Locale.GERMANY, "%d %s", allMessages?.size, str_Notifications))
				.setContentText((allMessages?.get(0) ?: "") + " ...")
			val inboxStyle = NotificationCompat.InboxStyle()

			inboxStyle.setBigContentTitle(String.format("%s:", str_Notifications))
			allMessages?.forEach {
				inboxStyle.addLine(it)
			}
			summary.setStyle(inboxStyle)
		} else {
			builder.setContentTitle(title)
				.setContentText(text)
		}
		val notification = builder.build()

		val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		notificationManager.notify(notificationId, notification)

		Logger.d("Showing notification: $title : $text" )
	}

	/** Creates a NotificationChannel */
	private fun prepareChannel(context: Context, channelName: String?, sound: String?) {
		// The default channel is passed to the system on every call, unlike custom and sound
		// channels, which the channels list limits to once per process.
		val name = context.getString(R.string.defaultChannel)
		val importance = NotificationManager.IMPORTANCE_HIGH
		val mChannel = NotificationChannel(DEFAULT_CHANNEL_ID, name, importance)

		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		notificationManager.createNotificationChannel(mChannel)
		if (channelName != null && !channels.contains(channelName)) {
			val customChannel = NotificationChannel(channelName, channelName, importance)
			notificationManager.createNotificationChannel(customChannel)
			channels.add(channelName)
		}
		// Each distinct sound gets its own channel, whose id and name are the sound string,
		// because the sound is set on the channel rather than on the notification.
		if (sound != null) {
			if (channels.contains(sound)) {
				return
			}

			// The sound file is looked up in the sounds folder under the app's files directory and
			// is exposed as a content URI through the package's fileprovider authority.
			val filePath = context.filesDir.toString() + "/sounds/" + sound
			val file = File(filePath)
			val audioAttributes = AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build()
			val channel = NotificationChannel(sound, sound, importance)
			val soundUri = FileProvider.getUriForFile(
				context,
				context.applicationContext.packageName + ".fileprovider",
				file
			)
			// Read access is granted to the system UI package so the content URI can be opened
			// outside this app.
			context.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
			channel.setSound(soundUri, audioAttributes)
			notificationManager.createNotificationChannel(channel)
			channels.add(sound)
		}
	}
}
