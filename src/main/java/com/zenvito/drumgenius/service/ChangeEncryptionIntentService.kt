/*
 * Re-encrypts the app's files in every external files directory, using a salt built from the
 * device ID and the package name. First, files matched by the salt-based filter are renamed with a
 * "__" marker. Then each marked file is streamed through a decryption cipher into an encryption
 * cipher, under its unmarked name. Event bus subscribers get an executing event for each file, and
 * a final non-executing event when the service is destroyed.
 */
package com.zenvito.drumgenius.service

import android.content.Intent
import android.provider.Settings
import androidx.core.content.ContextCompat
import crypto.CipherProvider
import events.AppEventBus
import files.DoublePrefixFileFilter
import files.PrefixFileFilter
import injection.InjectingIntentService
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.inject.Inject

class ChangeEncryptionIntentService : InjectingIntentService("ChangeEncryptionIntentService") {

    @Inject
    lateinit var eventBus: AppEventBus

    public override fun onHandleIntent(intent: Intent?) {
        // Built once per intent and passed to the rename filter and to both cipher lookups, so all
        // three see the same value.
        val encryptSalt = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) + packageName

        // Mark the files encrypted with the old scheme by prefixing them with "__"
        for (dir in ContextCompat.getExternalFilesDirs(this, null)) {
            dir?.listFiles(PrefixFileFilter(encryptSalt))?.forEach { file ->
                file.renameTo(File(dir, "__${file.name}"))
            }
        }

        // Re-encrypt every marked file under its original name, then remove the marked copy
        for (dir in ContextCompat.getExternalFilesDirs(this, null)) {
            dir?.listFiles(DoublePrefixFileFilter())?.forEach { file ->
                var fis: InputStream? = null
                var cos: CipherOutputStream? = null

                eventBus.post(ChangeEncryptionFileEvent(executing = true))

                // Drops the two-character marker, so "__a.bin" is rewritten as "a.bin" in the same
                // directory.
                val newFile = File(dir, file.name.substring(2))
                try {
                    try {
                        cos = CipherOutputStream(
                                FileOutputStream(newFile),
                                CipherProvider.getEncryptionCipher(encryptSalt)
                        )

                        fis = CipherInputStream(
                                FileInputStream(file),
                                CipherProvider.getDecryptionCipher(encryptSalt)
                        )

                        val buffer = ByteArray(1024)
                        var numBytes = fis.read(buffer)
                        // read returns -1 at the end of the stream, which ends the loop.
                        while (numBytes > 0) {
                            cos.write(buffer, 0, numBytes)
                            numBytes = fis.read(buffer)
                        }
                    } finally {
                        // Closing the cipher output stream finishes the cipher and writes its last
                        // block, so the new file is complete only after this close.
                        fis?.close()
                        cos?.close()
                    }
                } catch (ignored: Throwable) {
                    // Keep the marked file for the next run, and drop its partial copy
                    newFile.delete()
                    // Skips the delete below, so the marked file survives this run.
                    return@forEach
                }

                try {
                    file.delete()
                } catch (ignored: Throwable) {

                }
            }
        }
    }

    override fun onDestroy() {
        // Posted once, after the queued intents are handled, so listeners can clear the busy state
        // that was set for each file.
        eventBus.post(ChangeEncryptionFileEvent(executing = false))
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    data class ChangeEncryptionFileEvent(
            val executing: Boolean = true
    )

}
