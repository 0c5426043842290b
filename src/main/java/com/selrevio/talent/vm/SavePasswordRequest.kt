package com.selrevio.talent.vm

/**
 * 保存密码
 * @param password String
 * @param password1 String
 */
suspend fun savePassword(model: MineViewModel, password:String, password1:String) = model.api.savePassword(password, password1)
