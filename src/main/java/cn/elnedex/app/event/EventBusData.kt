package cn.elnedex.app.event

/**
 * EventBus 事件数据
 *
 * @param eventId 要执行的事件id
 * @param data 携带的数据
 */
data class EventBusData(val eventId: Int, val data: Any? = null)
