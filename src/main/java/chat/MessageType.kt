package chat

/** Whether a chat message was received or sent (its ordinal is the row type). */
enum class MessageType { INCOMING_MESSAGE, OUTGOING_MESSAGE }
