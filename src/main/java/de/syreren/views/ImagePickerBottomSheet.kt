/*
 * Bottom sheet that offers a choice between camera and album and reports it through callbacks the
 * caller assigns. Each button dismisses the sheet and then calls its callback, while cancelling
 * the sheet calls onCancelCallback. The callbacks are plain fields, so a sheet recreated by the
 * system has none and its buttons only dismiss.
 */
package de.syreren.views

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.syreren.R

class ImagePickerBottomSheet : BottomSheetDialogFragment() {
    var onCameraCallback: (() -> Unit)? = null
    var onAlbumCallback: (() -> Unit)? = null
    var onCancelCallback: (() -> Unit)? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the style returned by getTheme below.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.image_picker_bottom_sheet, container, false)

        // Dismisses before calling the callback; without a view with this id, no listener is set.
        view.findViewById<View>(R.id.from_camera)?.setOnClickListener {
            dismiss()
            onCameraCallback?.invoke()
        }

        view.findViewById<View>(R.id.from_album)?.setOnClickListener {
            dismiss()
            onAlbumCallback?.invoke()
        }

        return view
    }

    /**
     * Called when the sheet is cancelled rather than dismissed, so a button tap does not also
     * reach onCancelCallback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelCallback?.invoke()
    }
}
