/*
 * Measures file or directory sizes and copies a file to a target path. getFileOrFilesSize chooses
 * the recursive directory walk or the single-file read. formatFileSize then scales the byte total
 * to the unit picked by sizeType and rounds it to two decimals. copy streams one file into another
 * and skips writing when the target already has the same length.
 */
package com.selrevio.common.util

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 文件相关操作
 */
object FileUtils {

    /**
     * These constants are private, so outside callers pass the raw values 1 to 4 as sizeType.
     */
    private const val SIZETYPE_B = 1//获取文件大小单位为B的double值
    private const val SIZETYPE_KB = 2//获取文件大小单位为KB的double值
    private const val SIZETYPE_MB = 3//获取文件大小单位为MB的double值
    private const val SIZETYPE_GB = 4//获取文件大小单位为GB的double值

    /**
     * 获取单个文件的大小
     */
    private fun getFileSize(file : File) : Long{
        var size = 0L
        if (file.exists()){
            val fis = FileInputStream(file)
            size = fis.use { it.available().toLong() }
        }else{
            file.createNewFile()
            Log.e("获取文件大小","文件不存在!")
        }
        return size
    }

    /**
     * 转换文件大小
     * @param fileS 文件大小
     * @param sizeType 单位
     */
    private fun formatFileSize(fileS : Long, sizeType : Int): Double {
        // 固定小数点格式，保证能再解析成Double
        val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
        // The divisors are 1024, 1024² and 1024³. Example: 1536 bytes with SIZETYPE_KB gives 1.5,
        // which is formatted as "1.50" and parsed back as 1.5. Any other sizeType returns 0.0.
        return when (sizeType) {
            SIZETYPE_B -> df.format(fileS.toDouble()).toDouble()
            SIZETYPE_KB -> df.format(fileS.toDouble() / 1024).toDouble()
            SIZETYPE_MB -> df.format(fileS.toDouble() / 1048576).toDouble()
            SIZETYPE_GB -> df.format(fileS.toDouble() / 1073741824).toDouble()
            else ->  0.0
        }
    }

    /**
     * 获取文件或者文件夹大小
     * @param filePath 文件路径
     * @param sizeType 单位
     */
    fun getFileOrFilesSize(filePath: String, sizeType: Int): Double {
        val file = File(filePath)
        var blockSize: Long = 0
        try {
            blockSize = if (file.isDirectory) {
                getFileSizes(file)
            } else {
                getFileSize(file)
            }
        } catch (e: Exception) {
            // Any failure while measuring leaves blockSize at 0, so the result is 0.0 rather than
            // an exception.
            e.printStackTrace()
            Log.e("获取文件大小", "获取失败!")
        }
        return formatFileSize(blockSize, sizeType)
    }

    /**
     * 获取所有的文件夹下文件大小
     */
    private fun getFileSizes(f : File) : Long{
        var size = 0L
        val flist = f.listFiles()
        for (aFlist in flist) {
            // Subdirectories recurse, so the total covers every nested file.
            size = if (aFlist.isDirectory){
                size + getFileSizes(aFlist)
            }else{
                size + getFileSize(aFlist)
            }
        }
        return size
    }

    fun copy(assetsName: String, savePath: String, saveName: String) : Boolean{
        val dir = File(savePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // savePath and saveName are joined by plain concatenation, so savePath needs its own
        // trailing separator.
        val file = File(savePath + saveName)
        var inputStream: InputStream? = null
        var read: Int
        var outStream: FileOutputStream? = null
        try {
            inputStream = FileInputStream(assetsName)
            // If the target exists with as many bytes as the source reports available, the copy
            // counts as done and true is returned without writing.
            if (file.exists() && inputStream.available().toLong() == file.length()) {
                return true
            }
            outStream = FileOutputStream(file)
            // 7k
            val buffer = ByteArray(7 * 1024)
            while ((inputStream.read(buffer).also { read = it }) != -1) {
                outStream.write(buffer, 0, read)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                outStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after an exception; by then finally has already attempted to close both
        // streams.
        return false
    }
}
