package bus

/** A live session ended; the homes refresh their classes. */
class LiveSessionEndEvent(val handRaiseState: Boolean?)
