/*
 * Carries one resume as a flat set of fields, every one nullable or given a default, so a record
 * built with missing values still gets nulls, zeros or empty lists. Lists stay non-null and start
 * empty. Many values come in pairs: a raw field such as education or sex sits beside a display
 * text field ending in _cn. Fields declared with var can be changed after the object is built.
 * These hold the favourite, download, interview, chat and publish flags, the chat job, and the
 * remaining chat and download counts, so a screen can update them without making a new copy.
 * Extending BaseNode lets the resume sit in the node-based adapter of the
 * BaseRecyclerViewAdapterHelper library. Implementing Serializable lets it be passed between
 * components. Java serialization only succeeds if the element types of the nested lists are
 * Serializable too.
 */
package com.selrevio.talent.entity.home

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

/**
 * 简历信息
 */
data class ResumeInfo(
    val uid: String? = null,                                    //          简历UID
    val id: String? = null,                                     //                   简历ID
    val fullname: String? = null,                               //             姓名
    val photosrc: String? = null,                               //             照片
    val photo_img: String? = null,
    val current_cn: String? = null,                             //         当前状态
    val wage_cn: String? = null,                                //            期望薪资
    val intention_jobs: String? = null,                         //      期望职位
    val experience: String? = null,
    val experience_cn: String? = null,                          //       经验
    val education: String? = null,
    val education_cn: String? = null,                           //        学历
    val trade_cn: String? = null,                               //            期望行业
    val age: String? = null,                                    //            年龄
    val is_edit: String? = null,
    val complete_percent: String? = null,                       //    完整度
    val district_cn: String? = null,                            //         期望地区
    val strong_tag: String? = null,                             //          自定义标签
    val count_interview: String? = null,               //   面试数量
    val count_apply: String? = null,                          //      申请人数
    val count_favoriter: String? = null,                       // 收藏人数
    val sex: String? = null,
    val sex_cn: String? = null,                                 //            性别
    val display: String? = null,
    val display_name: String? = null,                           //显示名称
    val birthdate: String? = null,
    val telephone: String? = null,
    val email: String? = null,
    val residence: String? = null,                              //            现居住地
    val specialty: String? = null,
    var has_favor: String? = null,                          //              是否已收藏
    var has_download: Int = 0,
    var has_interview: Int = 0,
    var have_chat: Int = 0,                         //           是否已聊天
    var has_fabu: Int = 0,                              //              是否发布中
    var chat_job_id: String? = null,                      //         聊天职位ID
    var chat_job_name: String? = null,                   //职位名称
    var setmeal_chat_num: Int = 0,                  //     套餐聊天次数
    var increment_setmeal_chat_num: Int = 0, //  增值聊天次数
    var download_resume_num: Int = 0,               //简历下载次数
    val word_resume_title: String? = null,                       //word简历标题
    val word_resume: String? = null,                             //     word简历文件路径
    val word_resume_addtime: Long? = null,                   //      word简历上传时间
    val work_list: List<ExperienceInfo> = ArrayList(),   //工作经历
    val project_list: List<ProjectInfo> = ArrayList(),     //项目经历
    val education_list: List<EducationInfo> = ArrayList(), //教育
    val training_list: List<TrainingInfo> = ArrayList(),    //培训
    val credent_list: List<CertificateInfo> = ArrayList(),  //证书
    val language_list: List<LanguageInfo> = ArrayList(),    //语言
    val tag_cn: List<String> = ArrayList(),                          //标签列表
    val tag: String? = null,
    val resume_img: List<ImageInfo> = ArrayList(),              //作品展示列表
    val weixin: String? = null,                                 //           微信号
    val marriage: String? = null,                               //           婚姻状况
    val marriage_cn: String? = null,                            //            婚姻状况
    val district: String? = null,                               //           期望地区
    val intention_jobs_id: String? = null,                      //       期望职位ID
    val trade: String? = null,                                  //          期望行业ID
    val nature: String? = null,
    val nature_cn: String? = null,                              //        性质
    val current: String? = null,                                //          当前状态
    val wage: String? = null,
    val share_url: String? = null,
    val avatars: String? = null,                                //头像
    val stick: Int = 0,                                     //置顶
    val word_resume_type: String? = "",
    val count_interview_unlook : Int?= null,                 //未查看数量
) : BaseNode(), Serializable {
    // Returning null tells the node adapter that this resume has no children, so it shows as a
    // leaf row that cannot expand. Because the property is declared in the class body and not in
    // the constructor, the data class equals, hashCode, toString and copy leave it out. Two
    // resumes with the same constructor values therefore compare equal whatever this field holds.
    override val childNode: MutableList<BaseNode>? = null
}
