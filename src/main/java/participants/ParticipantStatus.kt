package participants

/** A participant's state in the room list (its ordinal is stored). */
enum class ParticipantStatus { JOINED, REJECTED }
