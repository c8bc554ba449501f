/*
 * Asks the user for a new video file name and hands the result back through the shared
 * GalleryFragment.newName field rather than a callback. An empty string there means cancel;
 * otherwise it holds the typed text plus ".mp4".
 */
package com.example.ehsanullah.backgroundvideorecorder.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.backgroundrecord.hiddencamera.videorecording.R
import com.example.ehsanullah.backgroundvideorecorder.fragments.GalleryFragment

class RenameVideoDialog(context: Context?) : Dialog(context!!), View.OnClickListener {
    private var oldName: String? = null
    private lateinit var etNewName: EditText

    /**
     * onCreate dereferences oldName and cuts it at its last dot, so this constructor, given a name
     * that contains a dot, is the one to use.
     */
    constructor(context: Context?, oldName: String?) : this(context) {
        this.oldName = oldName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rename_video)
        etNewName = findViewById<EditText>(R.id.et_new_name)
        val tvRename = findViewById<TextView>(R.id.tv_rename)
        tvRename.setOnClickListener(this)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        tvCancel.setOnClickListener(this)
        // Show the current name without its extension
        val index = oldName!!.lastIndexOf(".")
        val nameOnly = oldName!!.substring(0, index)
        etNewName.setText(nameOnly)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tv_cancel) {
            GalleryFragment.newName = ""
            dismiss()
        } else if (view.id == R.id.tv_rename) {
            // For example "trip" becomes "trip.mp4". Only a slash is rejected; then the toast
            // shows, the dialog stays open and newName keeps the rejected value.
            GalleryFragment.newName = etNewName.text.toString() + ".mp4"
            if (GalleryFragment.newName.contains("/")) {
                Toast.makeText(context, R.string.file_name_cannot_contain_, Toast.LENGTH_SHORT).show()
            } else {
                dismiss()
            }
        }
    }

}
