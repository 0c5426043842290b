// Part of the server stand-in: reads a multipart/form-data body into fields and files.
package com.selrevio.standin

object Multipart {

    fun parse(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableList<Upload>) {
        // ISO-8859-1 turns each byte into one char and back, so file bytes come through the split
        // unchanged.
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files.add(Upload(fileName, content.toByteArray(Charsets.ISO_8859_1)))
            else fields[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }
}
