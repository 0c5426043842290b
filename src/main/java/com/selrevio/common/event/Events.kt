/*
 * Event types posted through LiveDataBus, which keys each stream by class. Most carry no fields,
 * so their arrival alone is the signal.
 */
package com.selrevio.common.event

class TokenNullEvent

class TokenInvalidEvent

class ImageValidCodeEvent

class PostInterestedEvent

class IMessageEvent(val uid: String?)

class PaySuccessEvent(val status: Boolean)

class ThirdLoginEvent(val code: String)

class SwitchRoles

class CreateEvent

class ApproveEvent

class CompanyModifyEvent

class InterviewEvent

class PostModifyEvent

class ResumeModifyEvent

class PsyStatusEvent

class OrderStatus
