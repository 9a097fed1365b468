/*
 * Scans a string with one regex and turns each hashtag, mention or http(s) link it finds into a
 * message entity holding its offset, length and matched text.
 */
package org.solbevan.features.util

import org.solbevan.tgnet.TLRPC

fun findEntityFromText(text: String):ArrayList<TLRPC.MessageEntity> {
    val list = ArrayList<TLRPC.MessageEntity>()
    // Matches http(s) links, or hashtags / mentions that follow no word character or '!'
    val entityPattern = "(https?://[\\w-]+(\\.[\\w-]+)+(/[^\\s]*)?)|((?<![\\w!])[#@][\\u4e00-\\u9fa5\\w]+)"
    val matches = Regex(entityPattern).findAll(text)
    matches.forEach { match ->
        val start = match.range.first
        // Regex ranges are inclusive, so one is added for an exclusive end; a match covering 3..7
        // gives offset 3 and length 5.
        val end = match.range.last + 1
        val str = text.substring(start, end)
        // Each match starts with '#', '@' or "http", so exactly one branch applies.
        when {
            str.startsWith("#") -> {
                val entity = TLRPC.TL_messageEntityHashtag()
                entity.offset = start
                entity.length = end - start
                entity.url = str
                list.add(entity)
            }
            str.startsWith("@") -> {
                val entity = TLRPC.TL_messageEntityMention()
                entity.offset = start
                entity.length = end - start
                entity.url = str
                list.add(entity)
            }
            str.startsWith("http") -> {
                val entity = TLRPC.TL_messageEntityUrl()
                entity.offset = start
                entity.length = end - start
                entity.url = str
                list.add(entity)
            }
        }
    }
    // The list is empty when nothing matches.
    return list
}
