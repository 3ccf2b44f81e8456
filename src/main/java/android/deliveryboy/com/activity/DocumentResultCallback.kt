/*
 * Receives the document chosen in the system picker, copies it to a file through
 * provideFileFromUri, and adds a preview row for it to the document container on RegisterNew. The
 * callback writes shared state on RegisterNew: selectedFileURI keeps the picked content URI,
 * fileName the copied file's path, and documentRow the newly inflated row. Only paths containing
 * .png, .jpg, .jpeg or .pdf produce a row; images are decoded into the thumbnail and PDFs get a
 * fixed icon. The row's delete icon gets a DocumentDeleteClickListener that reads the same
 * RegisterNew.
 */
package android.deliveryboy.com.activity

import android.deliveryboy.com.R
import android.deliveryboy.com.extensions.provideFileFromUri
import android.deliveryboy.com.utils.Global
import android.deliveryboy.com.utils.PathUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import java.io.File
import java.util.Locale

class DocumentResultCallback(
    val registerNew: RegisterNew
) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(pickedUri: Uri?) {
        // A cancelled pick delivers null, and a file that cannot be copied yields null from
        // provideFileFromUri. Both end the callback without touching the screen.
        if (pickedUri == null) return
        val fileFromUriResult = registerNew.provideFileFromUri(pickedUri) ?: return
        val uri = Uri.fromFile(fileFromUriResult)
        if (uri != null) {
            registerNew.selectedFileURI = pickedUri
        }
        if (uri != null) {
            Log.d("", "File : " + fileFromUriResult.name)
        }
        var imageView: ImageView? = null
        var child: LinearLayout? = null
        var lp: LinearLayout.LayoutParams? = null
        if (uri != null) {
            // fileName holds the copy's absolute path, and every extension test below runs on it,
            // not on the picked URI.
            registerNew.fileName = fileFromUriResult.absolutePath
        }
        if (uri != null) {
            // The test is a case-sensitive substring match on the path, so a name ending in .PNG
            // adds no row.
            if (registerNew.fileName.contains(".png") || registerNew.fileName.contains(".jpg") || registerNew.fileName.contains(
                    ".jpeg"
                ) || registerNew.fileName.contains(".pdf")
            ) {
                registerNew.uploadButton?.setText(Global.pageLanguageSetting.optString("Upload_Documents"))
                val inflater = LayoutInflater.from(registerNew.mContext)

                // A fresh row replaces documentRow on each accepted pick, so documentRow refers to
                // the latest document.
                registerNew.documentRow =
                    inflater.inflate(R.layout.document_item_parent, null) as LinearLayout
                child = inflater.inflate(R.layout.doc_item_child, null) as LinearLayout
                val tv = child.findViewById<TextView>(R.id.doc_tv)
                imageView = child.findViewById<ImageView>(R.id.doc_image)
                child.tag = "" + registerNew.fileName
                // Long names are cut to the lowercased first 25 characters plus the last four
                // characters as typed. A 30-character name ending in .PDF becomes 29 characters,
                // with .PDF kept in capitals.
                if (fileFromUriResult.name.length > 25) {
                    tv.text =
                        fileFromUriResult.name.lowercase(Locale.getDefault())
                            .substring(0, 25) + "" + fileFromUriResult.name.substring(
                            fileFromUriResult.name.length - 4,
                            fileFromUriResult.name.length
                        )
                } else {
                    tv.text =
                        fileFromUriResult.name.lowercase(Locale.getDefault())
                }
                lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Margins are in pixels: none on the left and 20 on the top, right and bottom.
                lp.setMargins(0, 20, 20, 20)
            }
            if (registerNew.fileName.contains(".png") || registerNew.fileName.contains(".jpg") || registerNew.fileName.contains(
                    ".jpeg"
                )
            ) {
                // The bitmap is read from the file URI of the copy through the content resolver.
                // If opening or decoding throws, the catch below decodes the copy's path directly
                // as ARGB_8888.
                try {
                    val bitmap = BitmapFactory.decodeStream(
                        registerNew.contentResolver.openInputStream(
                            uri
                        )
                    )
                    if (registerNew.fileName.contains("/content:/")) {
                        registerNew.fileName = registerNew.fileName.replace("/content:/", "content://")
                    }
                    val imageFile =
                        if (registerNew.fileName.contains("content://")) File(
                            PathUtils.getPath(
                                registerNew.mContext,
                                Uri.fromFile(File(registerNew.fileName))
                            )
                        ) else File(registerNew.fileName)
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 1
                    try {
                        imageView?.setImageBitmap(bitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        imageView?.setBackgroundResource(R.drawable.asset)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val options = BitmapFactory.Options()
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    val bitmap = BitmapFactory.decodeFile(registerNew.fileName, options)
                    imageView?.setImageBitmap(bitmap)
                }
                // The thumbnail goes into the row and the row into currentTextView, the container
                // whose child count UploadTouchListener checks against the limit of five
                // documents.
                registerNew.documentRow?.addView(child)
                registerNew.currentTextView?.addView(
                    registerNew.documentRow, lp
                )
            } else if (registerNew.fileName.contains(".pdf")) {
                // PDFs are not decoded; the row shows only the fixed icon as its background.
                imageView?.setBackgroundResource(R.drawable.iconpdf)
                registerNew.documentRow?.addView(child)
                registerNew.currentTextView?.addView(
                    registerNew.documentRow, lp
                )
            }
            try {

                // child stays null when the path matched no accepted type, so in that case no
                // delete listener is set.
                val del: ImageView? = child?.findViewById(R.id.del)

                del?.setOnClickListener(
                    DocumentDeleteClickListener(this)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
