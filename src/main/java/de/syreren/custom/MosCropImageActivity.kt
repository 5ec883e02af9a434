/*
 * Wraps a cropping activity so that its source image comes from a camera app, a gallery or
 * chooser, or the Android photo picker, and feeds the chosen image back into the inherited crop
 * flow as a result with request code 200. On a fresh start it either opens the photo picker
 * directly (action "pickPhoto") or asks getPickImageChooserIntent for a chooser. On API 33 and up
 * the chooser is replaced by a bottom sheet whose callbacks choose camera, album or cancel. The
 * companion uri is shared state: the camera paths write the capture target into it, and
 * onActivityResult reads it back when a successful result carries no data Uri.
 */
package de.syreren.custom

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.theartofdev.edmodo.cropper.CropImageView
import com.theartofdev.edmodo.cropper.R
import de.syreren.Mos
import de.syreren.views.ImagePickerBottomSheet
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MosCropImageActivity : CropImageActivity() {
    private var pickMedia: ActivityResultLauncher<PickVisualMediaRequest>? = null
    /**
     * Set when a "pickPhoto" intent arrives through onNewIntent; onActivityResult uses it to drop
     * one cancel result instead of forwarding it, then clears it.
     */
    private var internalCall: Boolean = false

    companion object {
        /**
         * Returns a chooser that combines camera, ACTION_GET_CONTENT and ACTION_PICK targets, or
         * returns null on API 33 and up after showing ImagePickerBottomSheet, whose three
         * callbacks then drive the flow.
         */
        fun getPickImageChooserIntent(
            activity: AppCompatActivity,
            onCancelCallback: () -> Unit,
            onCameraCallback: () -> Unit,
            onAlbumCallback: () -> Unit
        ): Intent? {
            val allIntents = ArrayList<Intent>()
            val packageManager = activity.packageManager

            // collect all camera intents if no explicit camera permission is required
            if (!CropImage.isExplicitCameraPermissionRequired(activity)) {
                // The timestamp only makes the temp file prefix readable; File.createTempFile
                // still inserts its own unique part between prefix and suffix.
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let {
                    val file = File.createTempFile("JPEG_${timeStamp}_", ".jpg", it)
                    uri = Uri.fromFile(file)
                    val outputFileUri =
                        FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext.packageName.toString() + ".fileprovider",
                            file
                        )
                    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    val listCam = packageManager.queryIntentActivities(captureIntent, 0)
                    // If no activity resolves the capture intent, the generic intent is still
                    // added; otherwise each resolving app gets its own explicit copy. For example,
                    // two camera apps give two intents that share the same output Uri.
                    if (listCam.isEmpty()) {
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                        allIntents.add(captureIntent)
                    } else {
                        for (res in listCam) {
                            val intent = Intent(captureIntent)
                            intent.component =
                                ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                            intent.setPackage(res.activityInfo.packageName)
                            intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                outputFileUri
                            )
                            allIntents.add(intent)
                        }
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val mosImagePicker = Intent(activity, MosCropImageActivity::class.java)
                mosImagePicker.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                mosImagePicker.action = "pickPhoto"
                allIntents.add(mosImagePicker)
                // The sheet is shown on the UI thread, and null is returned, so the caller starts
                // nothing itself; the intents collected so far are not passed on.
                activity.runOnUiThread {
                    ImagePickerBottomSheet()
                        .apply {
                            this.onCancelCallback = onCancelCallback
                            this.onCameraCallback = onCameraCallback
                            this.onAlbumCallback = onAlbumCallback
                        }
                        .show(activity.supportFragmentManager, "image_picker_bottom_sheet")
                }
                return null
            } else {
                // collect all gallery intents
                val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)

                galleryIntent.type = "image/*"
                val listGallery = packageManager.queryIntentActivities(galleryIntent, 0)
                // Each gallery section adds at least one intent, either the generic one or one per
                // resolving app, so on this branch allIntents is never empty.
                if (listGallery.isEmpty()) {
                    allIntents.add(galleryIntent)
                } else {
                    for (res in listGallery) {
                        val intent = Intent(galleryIntent)
                        intent.component =
                            ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                        intent.setPackage(res.activityInfo.packageName)
                        allIntents.add(intent)
                    }
                }

                // collect all pick intents
                val galleryIntents = Intent(Intent.ACTION_PICK)
                galleryIntents.type = "image/*"
                val listGalleries = packageManager.queryIntentActivities(galleryIntents, 0)
                if (listGalleries.isEmpty()) {
                    allIntents.add(galleryIntents)
                } else {
                    for (res in listGalleries) {
                        val intent = Intent(galleryIntents)
                        intent.component =
                            ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                        intent.setPackage(res.activityInfo.packageName)
                        allIntents.add(intent)
                    }
                }

                // the main intent is the last in the list, so take it out of the list
                val mainIntent: Intent
                if (allIntents.isEmpty()) {
                    mainIntent = Intent()
                } else {
                    // The last intent becomes the chooser's main target and the rest go into
                    // EXTRA_INITIAL_INTENTS. For example, one camera, two GET_CONTENT and one PICK
                    // intent give a PICK main intent plus three initial intents.
                    mainIntent = allIntents[allIntents.size - 1]
                    allIntents.removeAt(allIntents.size - 1)
                }

                // Create a chooser from the main intent
                val chooserIntent = Intent.createChooser(
                    mainIntent, activity.getString(R.string.pick_image_intent_chooser_title)
                )

                // Add all other intents
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    allIntents.toTypedArray()
                )

                return chooserIntent
            }

        }

        suspend fun getCameraIntent(context: Context): Intent {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())
            val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // The continuation resumes right away, so the file is created on the calling
            // coroutine's thread. A null storageDir makes createTempFile fall back to the default
            // temp directory.
            val file = suspendCoroutine<File> { continuation ->
                continuation.resume(File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir))
            }
            uri = Uri.fromFile(file)
            val outputFileUri =
                FileProvider.getUriForFile(
                    context,
                    context.applicationContext.packageName.toString() + ".fileprovider",
                    file
                )
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            return captureIntent
        }

        /**
         * Shared by all instances and by both companion methods; it holds the most recent capture
         * target, which onActivityResult substitutes when a result has no data.
         */
        var uri: Uri? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass receives an empty Bundle rather than savedInstanceState, while the null
        // check below still uses the real saved state.
        super.onCreate(Bundle())
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures())
            // Apply the gesture insets as start/end margins to the crop view.
            findViewById<CropImageView>(R.id.cropImageView)!!.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = insets.left
                marginEnd = insets.right
            }
            windowInsets
        }

        // Registered in onCreate so the launcher exists before any launch. A picked Uri goes
        // straight to the superclass as a successful request 200, skipping this class's override;
        // a cancelled pick closes the activity.
        pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                superOnActivityResult(200, Activity.RESULT_OK, Intent().apply { setData(uri) })
            } else {
                finish()
            }
        }

        // Launch intent chooser if this is a fresh start.
        if (savedInstanceState == null) {
            startPickImageActivity()
        }
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, a "pickPhoto" intent sent while this activity is on top
     * arrives here instead of creating a new instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == "pickPhoto") {
            internalCall = true
            pickMedia?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the first cancel after an internal pick launch is swallowed, and the flag is reset
        // so later cancels reach the superclass.
        if (internalCall && resultCode == Activity.RESULT_CANCELED) {
            internalCall = false
            return
        }
        // A successful request 200 without a data Uri is rebuilt around the stored uri, so the
        // crop flow still receives the captured image's location.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data?.data == null) {
            val tmp = Intent()
            tmp.data = uri
            super.onActivityResult(requestCode, resultCode, tmp)
        } else {
            // Every other result is forwarded with request code 200, whatever code it arrived
            // with, so the superclass treats it as an image pick.
            super.onActivityResult(200, resultCode, data)
        }
    }

    /**
     * Lets the picker callback reach the superclass's handler directly, bypassing the internalCall
     * check and uri substitution in the override above.
     */
    private fun superOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startPickImageActivity() {
        if (intent.action == "pickPhoto") {
            pickMedia?.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        } else {
            val chooserIntent = getPickImageChooserIntent(
                this,
                {
                    // Cancel goes through this class's override, so with internalCall unset it
                    // reaches the superclass as a cancelled request 200.
                    onActivityResult(200, Activity.RESULT_CANCELED, null)
                },
                {
                    (this.applicationContext as Mos).eventsScope.launch {
                        val intent = getCameraIntent(this@MosCropImageActivity)
                        uri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) (intent.getParcelableExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri::class.java
                            ))
                            else intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                        withContext(Dispatchers.Main) { startActivityForResult(intent, 200) }
                    }
                },
                {
                    pickMedia?.launch(
                        PickVisualMediaRequest(
                            ActivityResultContracts.PickVisualMedia.ImageOnly
                        )
                    )
                }
            )

            // Nothing is started when the chooser is null (API 33 and up), because the bottom
            // sheet callbacks launch the camera or picker themselves.
            chooserIntent?.let { startActivityForResult(chooserIntent, 200) }
        }
    }
}
