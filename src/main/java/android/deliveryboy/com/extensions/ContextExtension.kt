/*
 * Copies the content behind a content Uri into a new file in the app's private files directory and
 * returns that file. The file's extension comes from the resolver's MIME type, and its name prefix
 * depends on whether that extension counts as a video, an image or neither. Other helpers return a
 * FileProvider Uri for a file and look up a Uri's MIME type.
 */
package android.deliveryboy.com.extensions

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

/**
 * Returns null if the Uri's stream cannot be opened or no file is created. With no known MIME type
 * the extension is "", so createFile makes a name like "FILE_<millis>_<random>." that ends in a
 * bare dot. Example: "image/png" gives "png", so an IMG_ file is made.
 */
fun Context.provideFileFromUri(uri: Uri): File? {
    val extension = this.getExtension(uri) ?: ""
    val stream = this.contentResolver.openInputStream(uri) ?: return null
    val file: File? = when {
        extension.isVideoFile() -> this.createVideoMediaFile(extension)
        extension.isImageFile() -> this.createImageMediaFile(extension)
        else -> this.createFile(extension)
    }
    file?.let {
        // Both streams are closed, whether or not the copy succeeds.
        stream.use { input -> it.outputStream().use { output -> input.copyTo(output) } }
        return it
    }
    return null
}

fun Context.provideUriFromFile(file: File): Uri? {
    // The authority is the package name plus ".provider", which must match a FileProvider declared
    // in the manifest. FileProvider throws IllegalArgumentException for a file outside its
    // configured paths.
    return FileProvider.getUriForFile(
        this, applicationContext?.packageName + ".provider",
        file
    )
}

fun Context.createImageMediaFile(extension: String): File {
    val filesDir = this.filesDir
    val imageFileName = "IMG_" + System.currentTimeMillis() + "_"
    // createTempFile puts a random part between prefix and suffix, so two calls in the same
    // millisecond still get distinct names.
    return File.createTempFile(
        imageFileName, ".$extension", filesDir
    )
}

@Throws(IOException::class)
fun Context.createFile(extension: String): File {
    val filesDir = this.filesDir
    val fileName = "FILE_" + System.currentTimeMillis() + "_"
    return File.createTempFile(
        fileName, ".$extension", filesDir
    )
}

@Throws(IOException::class)
fun Context.createVideoMediaFile(extension: String): File? {
    val filesDir = this.filesDir
    val videoFileName = "VID_" + System.currentTimeMillis() + "_"
    return File.createTempFile(
        videoFileName, ".$extension", filesDir
    )
}

/**
 * When the resolver has no type, this falls back to the extension parsed from the Uri string, so
 * the result may be an extension such as "jpg" rather than a MIME type. Any exception and a null
 * Uri both give null.
 */
fun Context.getMimeType(uri: Uri?): String? {
    uri?.let { it ->
        try {
            val type = this.contentResolver.getType(it)
            return type ?: MimeTypeMap.getFileExtensionFromUrl(it.toString())
        } catch (e: Exception) {
            return null
        }
    }
    return null
}

fun Context.getExtension(uri: Uri): String? {
    // Null when the resolver reports no type or MimeTypeMap knows no extension for it.
    return MimeTypeMap.getSingleton()
        .getExtensionFromMimeType(this.contentResolver.getType(uri))
}

fun String.isImageFile(): Boolean {
    val imageList = listOf("jpg", "jpeg", "png")
    // Exact match ignoring case: "JPG" gives true, "gif" false.
    return imageList.filter { this.equals(it, true) }.isNotEmpty()
}

fun String.isVideoFile(): Boolean {
    val videoList = listOf("mp4", "mkv", "avi", "flv", "wmv", "mov")
    return videoList.filter { this.equals(it, true) }.isNotEmpty()
}
