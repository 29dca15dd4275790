package co.valmera.app.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: screens send events (player actions, payments) and others listen.
 */
class RxBus {

    private val subject = PublishSubject.create<Any>()

    fun send(event: Any) {
        subject.onNext(event)
    }

    fun toObservable(): Observable<Any> = subject
}
