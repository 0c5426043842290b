/*
 * Stores and queries chat messages in the local LitePal database. Rows are scoped to the current
 * user by table_id = userId and to one chat partner by matching either from_uid or to_uid. The
 * read methods page through messages, count unread ones and fetch the latest one; the write
 * methods mark rows read, save sent or received messages and delete them. saveMessage and both
 * delete methods post an IMessageEvent on LiveDataBus naming the partner. Most methods return 0 or
 * false, or do nothing, when userId is null.
 */
package com.selrevio.common.util

import com.blankj.utilcode.util.GsonUtils
import com.selrevio.common.config.Constant.userId
import com.selrevio.common.event.IMessageEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.event.PostInterestedEvent
import com.selrevio.common.websocket.MESSAGE_TYPE_INTEREST
import com.selrevio.common.websocket.MESSAGE_TYPE_POST
import com.selrevio.talent.entity.message.ContentInfo
import com.selrevio.talent.entity.message.IContent
import org.litepal.LitePal

object LitePalUtil {

    /**
     * 根据跟某个人的聊天分页查询
     * @param page 0开始，offset(page * 10)
     * @return 按s_timest升序
     */
    fun getMessageList(toUid : String, page : Int) : List<IContent>{
        // Sorting newest-first with offset page*10 picks the right slice: page 1 takes the 11th to
        // 20th newest. The final sort then puts that slice oldest-first. With no userId, the empty
        // string is matched instead.
        val messages = LitePal
            .where("table_id=? and (from_uid=? or to_uid=?)",userId ?: "", toUid,  toUid)
            .order("s_timest desc")
            .limit(10)
            .offset(page * 10)
            .find(IContent::class.java)
        return messages.sortedBy{ it.s_timest }
    }

    /**
     * 查看最后一条消息
     */
    fun getLastMessage(toUid: String) : MutableList<IContent>{
        return LitePal.where("table_id = ? and (from_uid = ? or to_uid = ?)", userId ?: "", toUid, toUid).order("s_timest desc").limit(1).find(IContent::class.java)
    }

    /**
     * 根据聊天对象获取未读数
     */
    fun getUnReadCount(toUid : String): Int{
        return if (userId != null)
            LitePal.where("table_id=? and is_read=0 and (from_uid=? or to_uid=?)", userId, toUid, toUid).count(IContent::class.java)
        else 0
    }

    /**
     * 获取所有未读数
     */
    fun getUnReadAll() : Int{
        return if (userId != null)
            LitePal.where("table_id = ? and is_read = 0", userId).count(IContent::class.java)
        else 0
    }

    /**
     * 全部设置为已读
     */
    fun setReadAll(toUid: String){
        if (userId != null) {
            val content = IContent()
            content.is_read = "1"
            // The template object only sets is_read, and updateAll writes it to every matching row
            // in either direction.
            content.updateAll("table_id = ? and (from_uid = ? or to_uid = ?)", userId, toUid, toUid)
        }
    }

    /**
     * 设置某条或多条消息为已读
     */
    fun setMessageRead(toUid: String, sTime: Long?){
        if (userId != null) {
            val content = IContent()
            content.is_read = "1"
            // A null sTime is passed as the text "null".
            content.updateAll("table_id=? and s_timest=? and (from_uid=? or to_uid=?)", userId, sTime.toString(), toUid, toUid)
        }
    }

    /**
     * 单条接收，可能为已读
     */
    fun saveMessage(iContent: IContent): Boolean{
        if (userId != null) {
            //来自当前用户的消息，全部设置为已读
            if (iContent.from_uid == userId) iContent.is_read = "1"

            //过滤类型
            if (iContent.m_type == MESSAGE_TYPE_INTEREST){
                LiveDataBus.post(PostInterestedEvent())
                return false
            }

            var isSaveOk = false
            // Post messages keep just the txt field of their JSON contents.
            if (iContent.m_type == MESSAGE_TYPE_POST){
                val postContent = GsonUtils.fromJson(iContent.m_contents, ContentInfo::class.java)
                iContent.m_contents = postContent.txt.toString()
            }
            LiveDataBus.post(IMessageEvent( if (iContent.from_uid == userId) iContent.to_uid else iContent.from_uid))

            //isSend:(-1:发送失败,0:发送中,1:已发送)
            iContent.table_id = userId
            // A row without the server time s_timest is keyed by c_timest, and failed sends borrow
            // c_timest as their s_timest.
            if (iContent.s_timest == null) {
                if (iContent.is_send == "-1"){
                    iContent.s_timest = iContent.c_timest
                }
                isSaveOk = iContent.saveOrUpdate("table_id=? and c_timest=?", userId, iContent.c_timest.toString())
            } else {
                //以发送成功为准
                iContent.is_send = "1"
                // Matching on c_timest too lets the server copy replace the pending local row. For
                // example, a local row with c_timest 100 is updated when a message with s_timest
                // 200 and c_timest 100 arrives.
                isSaveOk = iContent.saveOrUpdate("table_id=? and (s_timest=? or c_timest=?)", userId, iContent.s_timest.toString(), iContent.c_timest.toString())
            }
            return isSaveOk
        }
        return false
    }

    /**
     * 删除单条消息
     */
    fun deleteMessage(iContent : IContent) : Int {
        return if (userId != null) {
            LiveDataBus.post(IMessageEvent( if (iContent.from_uid == userId) iContent.to_uid else iContent.from_uid))
            iContent.table_id = userId
            // delete() returns the number of rows removed.
            iContent.delete()
        }else 0
    }

    /**
     * 删除某个人的聊天消息
     */
    fun deleteMessagePerson(toUid : String) : Int{
        return if (userId != null) {
            val deletedCount = LitePal.deleteAll(IContent::class.java, "table_id=? and (from_uid=? or to_uid=?)", userId, toUid, toUid)
            // The event is posted after the rows are gone and carries the partner uid.
            LiveDataBus.post(IMessageEvent(toUid))
            deletedCount
        } else 0
    }
}
