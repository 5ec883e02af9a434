package de.syreren.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.orhanobut.logger.LogStrategy
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * Log writes are posted to the handler so file I/O runs on its looper, not on the caller's thread.
 */
class MosDiskLogStrategy(private val handler: Handler) : LogStrategy {

    class WriteHandler(looper: Looper, private val folder: String, private val maxFileSize: Int) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            // msg.obj must be a String; the log method posts the message text there.
            val content = msg.obj as String
            val logFile: File = getLogFile(folder, "logs")
            var fileWriter: FileWriter? = null
            try {
                fileWriter = FileWriter(logFile, true)
                writeLog(fileWriter, content)
                fileWriter.flush()
                fileWriter.close()
            } catch (e: IOException) {
                if (fileWriter != null) {
                    try {
                        fileWriter.flush()
                        fileWriter.close()
                    } catch (e1: IOException) { /* fail silently */
                    }
                }
            }
        }

        /**
         * Appends the content to the writer; flushing and closing are done by the caller.
         *
         * @param fileWriter an instance of FileWriter already initialised to the correct file
         */
        @Throws(IOException::class)
        private fun writeLog(fileWriter: FileWriter, content: String) {
            fileWriter.append(content)
        }

        private fun getLogFile(folderName: String, fileName: String): File {
            val folder = File(folderName)
            if (!folder.exists()) {
                //TODO: What if folder is a file instead of directory ?
                folder.mkdirs()
            }
            // Files are named logs_0.csv, logs_1.csv and so on; the loop stops at the first
            // missing index.
            var newFileCount = 0
            var newFile: File
            var existingFile: File? = null

            newFile = File(folder, String.format("%s_%s.csv", fileName, newFileCount))
            while (newFile.exists()) {
                existingFile = newFile
                newFileCount++
                newFile = File(folder, String.format("%s_%s.csv", fileName, newFileCount))
            }
            // Appends to the highest existing file while it is under maxFileSize, else starts the
            // next index, e.g. logs_0 and logs_1 exist and logs_1 is full, so logs_2 is created.
            if (existingFile != null && existingFile.length() < maxFileSize) {
                return existingFile
            }
            return newFile
        }
    }

    override fun log(level: Int, tag: String?, message: String) {
        // hand the message over to the handler, which does the writing
        handler.sendMessage(handler.obtainMessage(level, message))
    }
}
